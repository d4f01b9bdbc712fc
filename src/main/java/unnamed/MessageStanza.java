/*
 * Models a message stanza. The parser constructor walks the children of a message element and
 * collects body, subject and thread, a group-chat invite with its reason, and call event flags; it
 * skips HTML bodies. The no-argument constructor assigns a new id for an outgoing message. Callers
 * then set addresses, body and the answerCall or rejectCall flags before toXml builds the XML. The
 * incoming flags such as incomingCall are set only by parsing and are not written by toXml.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

// Parser event kinds: 64 start tag, 16 end tag, 128 text
public final class MessageStanza implements Response {

  public String to;
  public String from;
  public String type;
  private String thread;
  private String id;
  /**
   * Defaults to empty, so toXml writes a subject element, with no text, unless a caller sets it to
   * null.
   */
  public String subject = "";
  public String body;
  private String reason;
  private String inviteTo;
  /**
   * Set while parsing when an x element contains a child of the matching name; other children are
   * ignored.
   */
  public boolean incomingCallMissed = false;
  public boolean incomingCall = false;
  public boolean voicemail = false;
  public boolean account = false;
  /**
   * These are set only by callers; either one makes toXml add a jabber:x:event element with a
   * matching empty child.
   */
  public boolean answerCall = false;
  public boolean rejectCall = false;
  public boolean callForwarding = false;

  public MessageStanza() {
    id = IdGenerator.nextId();
  }

  public MessageStanza(XmlReader parser) throws Exception {
    ParseEvent ev;
    ev = parser.expect(64, null, "message");

    to = ev.findAttribute("to")==null?null:TextUtil.urlDecode(ev.findAttribute("to").value);
    from = ev.findAttribute("from")==null?null:TextUtil.urlDecode(ev.findAttribute("from").value);
    id = ev.findAttribute("id")==null?null:ev.findAttribute("id").value;
    type = ev.findAttribute("type")==null?null:ev.findAttribute("type").value;

    while (!parser.matches(16, null, "message")) {
      ev = parser.readNext();
      // Only start tags are examined; text and end tags between children are just read past by
      // this loop.
      if (ev.type==64)
      if (ev.getName().equals("x")) {
        while (!parser.matches(16, null, "x")) {
          ev = parser.readNext();
          if (ev.type==64) {
            // The invite keeps the sender's decoded address in inviteTo and its reason text. The
            // inner loop stops before the invite end tag, which is then consumed.
            if (ev.getName().equals("invite")) {
              inviteTo = ev.findAttribute("from")==null?null:TextUtil.urlDecode(ev.findAttribute("from").value);
              while (!parser.matches(16, null, "invite")) {
                ev = parser.readNext();
                if (ev.type==64) {
                  if (ev.getName().equals("reason")) {
                    ev = parser.peek();
                    if (ev.type==128) reason = ev.text;
                    else reason = "";
                  }
                }
              }
              parser.expect(16, null, "invite");
            }
            // Each call-related child only sets its flag; any content it has is read and ignored
            // by the surrounding loop.
            if (ev.getName().equals("incoming_call_missed"))
            incomingCallMissed = true;
            if (ev.getName().equals("incoming_call"))
            incomingCall = true;
            if (ev.getName().equals("voicemail"))
            voicemail = true;
            if (ev.getName().equals("account"))
            account = true;
            if (ev.getName().equals("call_forwarding"))
            callForwarding = true;
          }
        }
        parser.expect(16, null, "x");
      } else if (ev.getName().equals("body")) {
        ev = parser.peek();
        // Body text goes through TextUtil.toUtf8, while subject and thread are stored as read. A
        // tag with no text after it gives an empty string.
        if (ev.type==128) body = TextUtil.toUtf8(ev.text);
        else body = "";
      } else if (ev.getName().equals("subject")) {
        ev = parser.peek();
        if (ev.type==128) subject = ev.text;
        else subject = "";
      } else if (ev.getName().equals("thread")) {
        ev = parser.peek();
        if (ev.type==128) thread = ev.text;
        else thread = "";
      } else if (ev.getName().equals("html")) {
        // Skip HTML body
        while (!parser.matches(16, null, "html")) {
          ev = parser.readNext();
        }
        parser.expect(16, null, "html");
      }
    }
    parser.expect(16, null, "message");
  }

  /**
   * Returns null if writing fails. Addresses get only the part before the last '@' URL-encoded;
   * an address without an '@', such as a bare server domain, is written as it is.
   */
  public final String toXml() {
    String result = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      XmlWriter xs = new XmlWriter(new OutputStreamWriter(bos, "UTF-8"));
      xs.startLocalElement("message");

      if (to!=null) {
        int i = to.lastIndexOf('@');
        String local = i==-1?"":TextUtil.urlEncode(to.substring(0, i));
        String domain = to.substring(i==-1?0:i, to.length());
        xs.writeAttribute("to", local+domain);
      }
      if (from!=null) {
        int i = from.lastIndexOf('@');
        String local = i==-1?"":TextUtil.urlEncode(from.substring(0, i));
        String domain = from.substring(i==-1?0:i, from.length());
        xs.writeAttribute("from", local+domain);
      }
      if (id!=null) xs.writeAttribute("id", id);
      if (type!=null) xs.writeAttribute("type", type);

      xs.closeStartTag();

      // An invite is written only for a non-empty inviteTo, inside an x element in the muc#user
      // namespace. The reason element appears whenever reason is non-null, without text when
      // reason is empty.
      if (inviteTo!=null&&!inviteTo.equals("")) {
        xs.startLocalElement("x");
        xs.writeAttribute("xmlns", "http://jabber.org/protocol/muc#user");
        xs.closeStartTag();
        xs.startLocalElement("invite");
        int i = inviteTo.lastIndexOf('@');
        String local = i==-1?"":TextUtil.urlEncode(inviteTo.substring(0, i));
        String domain = inviteTo.substring(i, inviteTo.length());
        xs.writeAttribute("to", local+domain);
        xs.closeStartTag();
        if (reason!=null) {
          xs.startLocalElement("reason");
          if (!reason.equals("")) {
            xs.closeStartTag();
            xs.writeText(TextUtil.escapeXml(reason));
          }
          xs.endElement();
        }
        // Closes invite and then the enclosing x; reason was already closed above.
        xs.endElement();
        xs.endElement();
      }
      if (rejectCall||answerCall) {
        xs.startLocalElement("x");
        xs.writeAttribute("xmlns", "jabber:x:event");
        xs.closeStartTag();
        if (answerCall) {
          xs.startLocalElement("answer_call");
          xs.endElement();
        }
        if (rejectCall) {
          xs.startLocalElement("reject_call");
          xs.endElement();
        }
        xs.endElement();
      }
        
      if (subject!=null) {
        xs.startLocalElement("subject");
        if (!subject.equals("")) {
          xs.closeStartTag();
          // Subject and body are XML-escaped, while thread text is written as it is.
          xs.writeText(TextUtil.escapeXml(subject));
        }
        xs.endElement();
      }
      if (thread!=null) {
        xs.startLocalElement("thread");
        if (!thread.equals("")) {
          xs.closeStartTag();
          xs.writeText(thread);
        }
        xs.endElement();
      }
      if (body!=null) {
        // Escaping comes before the empty test, so an empty body still gives a body element with
        // no text.
        body = TextUtil.escapeXml(body);
        xs.startLocalElement("body");
        if (!body.equals("")) {
          xs.closeStartTag();
          xs.writeText(body);
        }
        xs.endElement();
      }

      xs.endElement();
      result = new String(bos.toByteArray(), "UTF-8");
      bos.close();
    }
    catch (IOException e) {
      System.out.println(e);
    }
    return result;
  }
}
