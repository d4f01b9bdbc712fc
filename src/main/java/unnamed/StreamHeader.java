package unnamed;

/**
 * The stream start tag. The server's names the session in its id attribute; a redirect instead
 * carries redirect='host' port='port' and no id.
 */
public final class StreamHeader implements Response {
  public String to;
  public String sessionId;
  public boolean redirected = false;
  public String redirectHost;
  public String redirectPort;

  public StreamHeader(String to) {
    this.to = to;
  }

  // Consumes the start tag only: the server waits for the client after it.
  public StreamHeader(XmlReader parser) throws Exception {
    ParseEvent ev = parser.expect(64, null, "stream");
    // Null when the tag has no id attribute, as on a redirect.
    sessionId = ev.findAttribute("id")==null?null:ev.findAttribute("id").value;
    XmlAttribute redirect = ev.findAttribute("redirect");
    if (redirect != null) {
      redirected = true;
      redirectHost = redirect.value;
      // A redirect without a port attribute gives "" rather than null.
      redirectPort = ev.findAttribute("port")==null?"":ev.findAttribute("port").value;
    }
  }

  // The opening only; the stream is closed with "</stream:stream>".
  public final String toXml() {
    StringBuffer sb = new StringBuffer("<?xml version='1.0'?><stream:stream");
    // The to attribute is left out when to is null or empty.
    if (to != null && !to.equals(""))
      sb.append(" to='").append(TextUtil.escapeXml(to)).append('\'');
    // The default namespace is always jabber:client and the stream prefix is always bound.
    sb.append(" xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
    return sb.toString();
  }
}
