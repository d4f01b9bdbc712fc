/*
 * Parser event for a closing tag that keeps its owning element, tag name and namespace; a null
 * namespace is stored as an empty string.
 */
package unnamed;

public class XmlEndTag extends ParseEvent {

  public XmlElement owner;
  public String name;
  public String tagName;
  public String namespace;

  public XmlEndTag(int kind, XmlElement owner, String namespace, String tagName) {
    super(kind, null);
    this.owner  = owner;
    this.namespace = (namespace==null) ? "" : namespace;
    this.tagName   = tagName;
  }

  public final String getName(){
    return tagName;
  }

  public final String getNamespace(){
    return namespace;
  }

  public String toString(){
    return "EndTag </"+tagName+">";
  }
}
