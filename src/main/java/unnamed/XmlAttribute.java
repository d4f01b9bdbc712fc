/*
 * Holds one attribute; toString renders prefix "p", name "a", value "1" as {p}a="1", without
 * escaping.
 */
package unnamed;

public final class XmlAttribute {
	public String prefix;

	public String localName;

	public String value;

	public XmlAttribute(String prefix, String name, String value) {
		// A null prefix becomes "" so toString can call equals on it.
		this.prefix = (prefix != null) ? prefix : "";
		this.localName = name;
		this.value = value;
	}

	public final String toString() {
		return ((!this.prefix.equals("")) ? ("{" + this.prefix + "}" + this.localName) : this.localName) + "=\"" + this.value + "\"";
	}
}
