/*
 * Holds one roster entry and converts it from and to an item XML element with jid, name, ask and
 * subscription attributes and nested group elements. One constructor builds the entry from an
 * address, a name and a group list. The other consumes an item element from an XmlReader, decoding
 * the attribute values. toXml writes the fields back, applying the matching encodings.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

 public final class RosterItem implements Response {

    public String jid;
    public String displayName;
    /**
     * Never null: it starts empty and is replaced only by a non-null list, so toXml can call
     * isEmpty directly.
     */
    public Vector groups = new Vector();
    private String askState;
    public String subscription;
    
    public RosterItem(ImAddress jid, String name, Vector groups)
    {
        this.jid = jid.format();
        this.displayName = name;
        if (groups != null){
            this.groups = groups;
        }
    }
    
    public RosterItem(XmlReader reader) throws Exception 
    {
        ParseEvent event;
        // 64 = start tag, 16 = end tag, 128 = text
        event = reader.expect(64, null, "item");
        // An absent attribute leaves its field null. jid is URL-decoded, and name is converted to
        // UTF-8 before XML unescaping.
        jid = (event.findAttribute("jid") == null) ? null : TextUtil.urlDecode(event.findAttribute("jid").value);
        displayName = (event.findAttribute("name") == null) ? null : TextUtil.unescapeXml(TextUtil.toUtf8(event.findAttribute("name").value));
        askState = (event.findAttribute("ask") == null) ? null : event.findAttribute("ask").value;
        subscription = (event.findAttribute("subscription") == null) ? null : event.findAttribute("subscription").value;

        // Reads events until the closing item tag comes next. A group start tag followed directly
        // by a text event adds that text; a group with no text event adds nothing.
        while (! reader.matches(16, null, "item")){
            event = reader.readNext();
            if (event.type == 64 && event.getName().equals("group")){
                event = reader.readNext();
                if (event.type == 128){
                    groups.addElement(TextUtil.toUtf8(event.text));
                }
            }
        }
        // Consumes the closing tag that ended the loop, leaving the reader just past this item.
        reader.expect(16, null, "item");
    }

    public final String toXml() {
        String result = null;
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            XmlWriter writer = new XmlWriter(new OutputStreamWriter(message, "UTF-8"));
            writer.startNamespacedElement(null, "item");
            if (jid != null){
                // Splits at the last '@'. Only the part before it is URL-encoded and the rest is
                // copied as is, e.g. "a@b@host" becomes urlEncode("a@b") + "@host"; a jid without
                // '@' is copied whole.
                int atPosition = jid.lastIndexOf('@');
                String user = ("");
                if (atPosition != -1) {
                    user = TextUtil.urlEncode(jid.substring(0, atPosition));
                } 
                writer.writeAttribute("jid", user + jid.substring(atPosition == -1 ? 0 : atPosition, jid.length()));
            }

            if (displayName != null){
                writer.writeAttribute("name", TextUtil.escapeXml(displayName));
            }
            if (askState != null){
                writer.writeAttribute("ask", askState);
            }
            if (subscription != null){
                writer.writeAttribute("subscription", subscription);
            }
            writer.closeStartTag();
            if (!groups.isEmpty()){
                Enumeration e = groups.elements();
                while (e.hasMoreElements()){
                    String group = (String)e.nextElement();
                    // Empty group names are skipped, so an entry whose groups are all "" writes no
                    // group elements.
                    if (!group.equals("")) {
                        writer.startLocalElement("group");
                        writer.closeStartTag();
                        writer.writeText(group);
                        writer.endElement();
                    }
                }
            }
            writer.endElement();
            // The bytes were written as UTF-8 and are decoded the same way. Any IOException leaves
            // result null.
            result = new String(message.toByteArray(), "UTF-8");
            message.close();

        }
        catch (IOException e) {}
        return result;
    }
 
}
