/*
 * Base for pull parsers over ParseEvent tokens. Subclasses supply peek and readNext, and expect,
 * matches and skipIgnorable build only on those two.
 */
package unnamed;

import java.io.IOException;

public abstract class TokenStream {
    public boolean connected = true;

    public abstract ParseEvent peek() throws IOException;

    public abstract ParseEvent readNext() throws IOException;

    public final ParseEvent expect(int kind, String namespace, String name)
            throws IOException {
        // On a mismatch the token stays unread, and the exception reports it with its position.
        if (matches(kind, namespace, name))
            return readNext();
        throw new ParseException("unexpected: " + peek(), null, peek().position,
                -1);
    }

    public final boolean matches(int kind, String namespace, String name)
            throws IOException {
        ParseEvent tok = peek();
        // A null namespace or name matches any value.
        if (   (tok.type == kind)
            && (namespace == null || namespace.equals(tok.getNamespace()))
            && (name      == null || name.equals(tok.getName()))
           )
            return true;
        return false;
    }

    public final void skipIgnorable() throws IOException {
        // Consumes tokens of types 1, 2, 32 and 256 until a token of another type is next.
        while (true)
            switch (peek().type) {
            case 1:
            case 2:
            case 32:
            case 256:
                readNext();
                continue;
            default:
                return;
            }
    }
}
