/*
 * Reads and writes presence stanzas. The parsing constructor walks events from an XmlReader
 * between the opening and closing presence events, filling addresses, id, type, show, status and a
 * delay stamp. toXml writes the same fields back out, plus an optional voice child built from
 * voiceSettings and voiceMode.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * A presence. A call request is type="voice" with a child
 * <voice mode="N"><number>own</number><number>callee</number>...</voice>.
 */
public final class PresenceStanza implements Response {

  public String to, from, id, type, show, status, delay;
  public Vector extension = null;
  public Vector voiceSettings = null;
  /**
   * Written as the voice element's mode attribute when voiceSettings is set.
   */
  public int voiceMode = 0;

  public PresenceStanza() {
  }

  /**
   * Reads one whole <presence> element. A delay stamp comes from <x xmlns="jabber:x:delay"> or
   * <delay>; other <x> children are kept in extension.
   */
  public PresenceStanza(XmlReader parser) throws Exception {
    ParseEvent ev;
    ev = parser.expect(64, null, "presence");

    // Addresses are URL-decoded on reading, mirroring encodeAddress on writing.
    to = ev.findAttribute("to")==null?null:TextUtil.urlDecode(ev.findAttribute("to").value);
    from = ev.findAttribute("from")==null?null:TextUtil.urlDecode(ev.findAttribute("from").value);
    id = ev.findAttribute("id")==null?null:ev.findAttribute("id").value;
    type = ev.findAttribute("type")==null?null:ev.findAttribute("type").value;

    // Stops when the next event closes the presence element; the expect at the end consumes it.
    while (!parser.matches(16, null, "presence")) {
      ev = parser.readNext();
      // Only events of type 64 are acted on; the text and closing events of show and status are
      // read and dropped by this loop.
      if (ev.type!=64) continue;
      String name = ev.getName();
      if (name.equals("show")) {
        // peek leaves the text event in place; a show or status with no text becomes "".
        ev = parser.peek();
        show = ev.type==128?ev.text:"";
      } else if (name.equals("status")) {
        ev = parser.peek();
        status = ev.type==128?TextUtil.toUtf8(ev.text):"";
      } else if (name.equals("delay") || name.equals("x")) {
        if (name.equals("delay") || "jabber:x:delay".equals(ev.getNamespace())) {
          delay = ev.findAttribute("stamp")==null?"":ev.findAttribute("stamp").value;
        } else {
          if (extension==null) extension = new Vector();
          extension.addElement(ev);
        }
        // the element's content is not read
        for (int depth = 1; depth > 0; ) {
          // Depth starts at 1 for the element just opened, rises on type 64 and falls on type 16,
          // so reading stops after its matching close, past any nested children.
          ev = parser.readNext();
          if (ev.type==64) depth++;
          else if (ev.type==16) depth--;
        }
      }
    }
    parser.expect(16, null, "presence");
  }

  // Returns null if writing fails.
  public final String toXml() {
    String result = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      XmlWriter xs = new XmlWriter(new OutputStreamWriter(bos, "UTF-8"));
      xs.startLocalElement("presence");
      if (to!=null) xs.writeAttribute("to", encodeAddress(to));
      if (from!=null) xs.writeAttribute("from", encodeAddress(from));
      if (id!=null) xs.writeAttribute("id", id);
      if (type!=null) xs.writeAttribute("type", type);
      xs.closeStartTag();
      if (show!=null) {
        xs.startLocalElement("show");
        xs.writeText(TextUtil.escapeXml(show));
        xs.endElement();
      }
      if (status!=null) {
        xs.startLocalElement("status");
        xs.writeText(TextUtil.escapeXml(status));
        xs.endElement();
      }
      if (voiceSettings!=null) {
        xs.startLocalElement("voice");
        xs.writeAttribute("mode", Integer.toString(voiceMode));
        // Each entry becomes a number child, in list order.
        for (int i = 0; i < voiceSettings.size(); i++) {
          xs.startLocalElement("number");
          xs.writeText(TextUtil.escapeXml((String) voiceSettings.elementAt(i)));
          xs.endElement();
        }
        xs.endElement();
      }
      xs.endElement();
      // The bytes are decoded as UTF-8, matching the writer's encoding.
      result = new String(bos.toByteArray(), "UTF-8");
      bos.close();
    }
    catch (IOException e) {}
    return result;
  }

  // Only the local part before the last '@' is URL-encoded.
  private static String encodeAddress(String address) {
    int i = address.lastIndexOf('@');
    // For "a b@host", only "a b" is URL-encoded and "@host" is kept as is; an address without '@'
    // is returned unchanged.
    return i==-1?address:TextUtil.urlEncode(address.substring(0, i))+address.substring(i, address.length());
  }
}
