/*
 * Holds one start tag as a parse event of type 64, the type the reader tests for start tags. The
 * namespace is resolved from the prefix through the given scope once, in the constructor. parent
 * links to the enclosing open element, which the reader follows back when this tag closes.
 */
package unnamed;

import java.util.Vector;

/**
 * A start tag: local name, resolved namespace, attributes and the prefix scope it opens.
 */
public class XmlElement extends ParseEvent {
    public XmlElement parent;
    public Namespace scope;
    public String prefix;
    public String name;
    public String namespace;
    public Vector attributes;

    public XmlElement(XmlElement parent, Namespace scope, String prefix, String name, Vector attributes) {
        super(64, null);
        this.parent = parent;
        this.scope = scope;
        this.prefix = prefix;
        this.name = name;
        this.attributes = attributes;
        // An unbound prefix gives "" rather than null, so namespace stays non-null.
        String uri = scope.getNamespace(prefix);
        this.namespace = (uri == null) ? "" : uri;
    }

    public final String getName() {
        return name;
    }

    public final String getNamespace() {
        return namespace;
    }

    public final Vector getAttributes() {
        return attributes;
    }

    public String toString() {
        return "StartTag <" + (prefix.length() == 0 ? name : prefix + ':' + name) + ">";
    }
}
