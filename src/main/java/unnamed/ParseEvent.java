/*
 * Base parse event holding a type code and text. Attribute lookups go through getAttributes, which
 * this base class throws on, so they work only on subclasses that override it.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
  public int type;
  public String text;
  public int position = -1;

  public ParseEvent(int i, String s) {
    type = i;
    text = s;
  }
  
  public final XmlAttribute findAttribute(String name) {
    // Passes an empty namespace, so only attributes whose prefix equals "" match; a null ns in
    // findAttributeNs matches any prefix.
    return findAttributeNs("", name);
  }
  
  public final XmlAttribute findAttributeNs(String ns, String name) {
    Vector attrs = getAttributes();
    int n = getAttributeCount();

    for (int i = 0; i < n; i++) {
        XmlAttribute att = (XmlAttribute) attrs.elementAt(i);

      if (!att.localName.equals(name))
        continue;
      if (ns == null || ns.equals(att.prefix))
        return att;
    }
    return null;
  }

  public final int getAttributeCount() {
    Vector attributes = getAttributes();
    // A null attribute vector counts as zero attributes.
    return attributes == null ? 0 : attributes.size();
  }

  public Vector getAttributes() {
    throw new RuntimeException(
      "Method not supported for the given event type!");
  }

  public String getName() {
    return null;
  }

  public String getNamespace() {
    return null;
  }

  public String toString() {
    return "ParseEvent type=" + this.type + " text='" + this.text + "'";
  }
}
