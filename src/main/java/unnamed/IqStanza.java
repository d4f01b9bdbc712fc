/*
 * Represents an iq stanza in both directions. The no-argument constructor gives an outgoing
 * request a fresh id, and the parser constructor reads one from an XmlReader. Parsing reads the iq
 * tag's attributes and hands a known query namespace to its own query class. It skips a voice
 * query's content, collects error details, and then consumes the closing iq tag. toXml writes the
 * fields back out, and getQueryType lets callers branch on the parsed kind.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

// Parser event kinds: 64 start tag, 16 end tag, 128 text
public final class IqStanza implements Response {

  /**
   * Addresses are URL-decoded on parse; on output only their part before the last '@' is encoded
   * again.
   */
  public String type, to, from, id;
  public Stanza query = null;
  private boolean voiceQuery = false;
  private boolean hasError = false;

  public String errorType;
  public String errorText;
  public String errorMessage;

  public IqStanza() {
    id = IdGenerator.nextId();
  }

  public IqStanza(XmlReader parser) throws Exception {
    ParseEvent ev;
    ev = parser.expect(64, null, "iq");

    // Each attribute is looked up twice, once for the null test and once for its value; absent
    // attributes stay null.
    to = ev.findAttribute("to")==null?null:TextUtil.urlDecode(ev.findAttribute("to").value);
    from = ev.findAttribute("from")==null?null:TextUtil.urlDecode(ev.findAttribute("from").value);
    id = ev.findAttribute("id")==null?null:ev.findAttribute("id").value;
    type = ev.findAttribute("type")==null?null:ev.findAttribute("type").value;

    // Only the element right after the iq start tag is tested, so a query in any other namespace
    // leaves query null.
    if (parser.matches(64, "jabber:iq:auth", "query")) {
      query = new LoginQuery(parser);
    } else
    if (parser.matches(64, "jabber:iq:roster", "query")) {
      query = new RosterQuery(parser);
    } else
    if (parser.matches(64, "jabber:iq:register", "query")) {
      query = new RegisterIq(parser);
    } else
    if (parser.matches(64, "jabber:iq:im+voice", "query")) {
      voiceQuery = true;
      // Everything inside the voice query is read and dropped until the iq end tag is next, which
      // the final expect consumes.
      while (!parser.matches(16, null, "iq")) {
        ev = parser.readNext();
      }
    }

    if (parser.matches(64, null, "error")) {
      hasError = true;
      ev = parser.expect(64, null, "error");
      errorType = ev.findAttribute("type")==null?null:ev.findAttribute("type").value;
      if (errorType!=null) {
        // The first event inside error is peeked, not consumed, so the loop below still reads it.
        // A null name, as for a text event, gives the generic Auth error.
        ev = parser.peek();
        errorText = ev.getName();
        if (errorText!=null&&errorText.equals("concurrent-user-login")) {
          errorText = SkypeClient.loginElsewhereMessage;
        } else if (errorText!=null&&errorText.equals("remote-server-not-found")) {
          errorText = SkypeClient.connectErrorMessage;
        } else if (errorText!=null&&errorText.equals("not-authorized")) {
          errorText = SkypeClient.authErrorMessage;
        } else if (errorText==null) {
          errorText = "Auth error";
        }
      }
      // Later condition elements overwrite errorText, so the last matching name wins. A text
      // element sets errorMessage to the text that follows it, or to an empty string if no text
      // follows.
      while (!parser.matches(16, null, "iq")) {
        ev = parser.readNext();
        if (ev.type==64) {
          if (ev.getName().equals("item-not-found")) {
            errorText = "item-not-found";
          }
          if (ev.getName().equals("internal-server-error")) {
            errorText = "internal-server-error";
          }
          if (ev.getName().equals("recipien-unavailable")) {
            errorText = "recipien-unavailable";
          }
          if (ev.getName().equals("bad-request")) {
            errorText = "bad-request";
          }
          if (ev.getName().equals("not-allowed")) {
            errorText = "not-allowed";
          }
          if (ev.getName().equals("text")) {
            ev = parser.peek();
            if (ev.type==128) errorMessage = ev.text;
            else errorMessage = "";
          }
        }
      }
    }
    parser.expect(16, null, "iq");
  }

  // 4: voice query, 0: no query, 5: error
  public final int getQueryType() {
    if (query==null)
      if (voiceQuery)
        return 4;
      else
        return 0;
    else
      if (hasError)
        return 5;
      else
        return query.getType();
  }

  public final String toXml() {
    String result = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      XmlWriter xs = new XmlWriter(new OutputStreamWriter(bos, "UTF-8"));
      xs.startLocalElement("iq");

      if (to!=null) {
        int i = to.lastIndexOf('@');
        // Only the part before the last '@' is URL-encoded, and the '@' and host follow unchanged;
        // an address without '@' is written as it is.
        String address = i==-1?to:TextUtil.urlEncode(to.substring(0, i))+to.substring(i, to.length());
        xs.writeAttribute("to", address);
      }
      if (from!=null) {
        int i = from.lastIndexOf('@');
        String address = i==-1?from:TextUtil.urlEncode(from.substring(0, i))+from.substring(i, from.length());
        xs.writeAttribute("from", address);
      }
      if (id!=null) xs.writeAttribute("id", id);
      if (type!=null) xs.writeAttribute("type", type);
      xs.closeStartTag();
      if (query!=null) {
        // The query serialises itself, and that string is written as the iq element's content.
        xs.writeText(query.toXml());
      }
      xs.endElement();
      result = new String(bos.toByteArray(), "UTF-8");
      bos.close();
    }
    catch (IOException e) {}
    // Stays null when writing throws, because the IOException is ignored.
    return result;
  }

}
