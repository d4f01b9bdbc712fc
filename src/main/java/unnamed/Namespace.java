package unnamed;

/**
 * One prefix declaration in a chain of scopes; ROOT binds the empty prefix to the empty namespace.
 */
public final class Namespace {
    public static final Namespace ROOT = new Namespace(null, "", "");

    public Namespace parent;
    public String prefix;
    public String uri;

    public Namespace(Namespace parent, String prefix, String uri) {
        this.parent = parent;
        this.prefix = prefix;
        this.uri = uri;
    }

    // the nearest declaration of prefix, or null
    public final String getNamespace(String prefix) {
        for (Namespace n = this; n != null; n = n.parent) {
            if (n.prefix.equals(prefix))
                return n.uri;
        }
        return null;
    }

    // a prefix bound to uri here and not hidden by a nearer declaration, or null
    public final String getPrefix(String uri) {
        for (Namespace n = this; n != null; n = n.parent) {
            // The second test skips bindings shadowed nearer in the chain. With "a" bound to u1 in
            // a parent and to u2 here, getPrefix(u1) returns null.
            if (n.uri.equals(uri) && uri.equals(getNamespace(n.prefix)))
                return n.prefix;
        }
        return null;
    }
}
