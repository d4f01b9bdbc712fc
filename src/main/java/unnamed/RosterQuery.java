/*
 * Roster query payload: either read from a parser between the query start and end tags, or built
 * empty and filled with addItem, and written back as a query element in the jabber:iq:roster
 * namespace.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public final class RosterQuery extends Stanza {
  public Vector items;

  // 64 marks a start tag, 16 an end tag
  public RosterQuery(XmlReader reader) throws Exception {
    this.items = new Vector();
    reader.expect(64, "jabber:iq:roster", "query");
    while (!reader.matches(16, "jabber:iq:roster", "query")) {
      // Peeked rather than read, so the RosterItem constructor consumes the item start tag itself;
      // any other event is skipped with readNext.
      ParseEvent ev = reader.peek();

      if (ev.type == 64 && ev.getName().equals("item")) {
        this.addItem(new RosterItem(reader));
      } else reader.readNext();
    }
    reader.expect(16, "jabber:iq:roster", "query");
  }

  public RosterQuery() {
    this.items = new Vector();
  }

  public final int getType() {
    return 2;
  }

  public final void addItem(RosterItem item) {
    this.items.addElement(item);
  }

  public final String toXml() {
    ByteArrayOutputStream bis = new ByteArrayOutputStream();

    String str1 = null;
    try {
      XmlWriter xmlWriter = new XmlWriter(new OutputStreamWriter(bis, "UTF-8"));
      xmlWriter.startNamespacedElement("jabber:iq:roster", "query");
      xmlWriter.closeStartTag();
      for (int i = 0; i < items.size(); i++) {
        RosterItem item = (RosterItem) items.elementAt(i);
        xmlWriter.writeText(item.toXml());  
      }   
      xmlWriter.endElement();
      
      // Bytes are decoded as UTF-8; if an IOException occurs first, the method returns null.
      str1 = new String(bis.toByteArray(), "UTF-8");
      bis.close();
    } catch (IOException ioe) { } 
    return str1;
  }
}
