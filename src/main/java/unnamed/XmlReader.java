/*
 * Turns a character stream into start-tag (64), end-tag (16), text (128) and end-of-document (8)
 * events, decoding entities and CDATA and resolving namespace prefixes against the declarations of
 * the open elements. peek() parses one event into a one-slot cache and readNext() hands it out;
 * start() passes the prolog up to the first tag. The innermost open element in current, linked
 * through parent, is the only tag stack: start tags push it and end tags pop it. A four-slot
 * pushback buffer gives the little lookahead the parser needs.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull parser over a character stream. It reads no further than the event it hands out, so it can
 * sit on a stream that never ends. Comments, processing instructions, the doctype and whitespace
 * between tags are dropped; whitespace that is the whole content of an element is text.
 */
public final class XmlReader extends TokenStream {
    private Reader in;
    /**
     * Pushback stack, read last in, first out: code that looks two characters ahead unreads them
     * in reverse so they come back in stream order.
     */
    private int[] back = new int[4];
    private int backCount = 0;
    /**
     * Line of the next character to be read; read() and unread() move it together on '\n', so
     * lookahead leaves it unchanged.
     */
    private int line = 1;
    /**
     * The event parsed ahead by peek() and not yet handed out; null means the next peek() parses
     * from the stream.
     */
    private ParseEvent next;
    /**
     * Innermost open element; its parent chain is the stack of open tags and its scope is where
     * child prefixes resolve.
     */
    private XmlElement current;
    /**
     * Set by a self-closing tag such as <a/> so that the next event is its end tag, made without
     * reading input.
     */
    private boolean pendingEnd = false;
    /**
     * Whether the last parsed event was a start tag; blank text is kept only right after one, and
     * only when an end tag follows.
     */
    private boolean afterStart = false;
    /**
     * Set once the end-of-document event has been handed out; a second readNext() then throws.
     */
    private boolean endDelivered = false;

    public XmlReader(Reader in) {
        this.in = in;
    }

    /**
     * Parses only when the cache is empty, so repeated peeks return the same event; the position
     * is the line where parsing began, before any skipped whitespace or comments.
     */
    public final ParseEvent peek() throws IOException {
        if (next == null) {
            int pos = line;
            next = parseEvent();
            next.position = pos;
            afterStart = next.type == 64;
        }
        return next;
    }

    /**
     * Hands out the end of the document once; reading on past it throws.
     */
    public final ParseEvent readNext() throws IOException {
        ParseEvent ev = peek();
        // The end-of-document event stays cached so peek() keeps returning it; every other event
        // is taken out of the cache.
        if (ev.type == 8) {
            if (endDelivered)
                throw new ParseException("unexpected end of document", null, line, -1);
            endDelivered = true;
        } else {
            next = null;
        }
        return ev;
    }

    // the prolog: whitespace, the xml declaration, comments and doctype before the first tag
    public final void start() throws IOException {
        // Each pass skips whitespace and one <?...?> or <!...> construct; at any other character,
        // or end of stream, it puts back what it read and returns.
        while (true) {
            int c = read();
            while (isSpace(c))
                c = read();
            if (c != '<') {
                unread(c);
                return;
            }
            int c2 = read();
            // c2 is unread before c so the next read yields '<' again.
            if (c2 != '?' && c2 != '!') {
                unread(c2);
                unread(c);
                return;
            }
            skipMarkup(c2);
        }
    }

    /**
     * Consumes the next event and, if it is a start tag, everything up to its matching end tag by
     * counting depth: <a><b/></a> goes 1, 2, 1, 0.
     */
    public final void skipElement() throws IOException {
        ParseEvent ev = readNext();
        int depth = (ev.type == 64) ? 1 : 0;
        while (depth > 0) {
            ev = readNext();
            if (ev.type == 64)
                depth++;
            else if (ev.type == 16)
                depth--;
            else if (ev.type == 8)
                return;
        }
    }

    private ParseEvent parseEvent() throws IOException {
        // A self-closing tag's end comes here before any input is read.
        if (pendingEnd) {
            pendingEnd = false;
            return endTag();
        }
        while (true) {
            int c = read();
            // End of stream with a tag still open is an error; with none open it is the end of the
            // document.
            if (c == -1 && current != null)
                throw error("unexpected end inside <" + current.name + ">");
            if (c == -1)
                return new ParseEvent(8, null);
            if (c != '<') {
                unread(c);
                String text = readText();
                // Blank text between tags is dropped; it survives only as the whole content of an
                // element, so <a> </a> gives text " " but <a> <b/> gives none.
                if (!isBlank(text) || (afterStart && endTagFollows()))
                    return new ParseEvent(128, text);
                continue;
            }
            c = read();
            if (c == '/')
                return readEndTag();
            if (c == '?' || c == '!') {
                // CDATA comes back as text even when blank or empty; comments, processing
                // instructions and doctypes are skipped.
                String cdata = skipMarkup(c);
                if (cdata != null)
                    return new ParseEvent(128, cdata);
                continue;
            }
            // Any other character after '<' starts a name, so it goes back for readName().
            unread(c);
            return readStartTag();
        }
    }

    private XmlElement readStartTag() throws IOException {
        String qName = readName();
        Vector names = new Vector();
        Vector values = new Vector();
        boolean empty = false;
        // Attributes are name='value' or name="value" pairs; a name without a value, or '/' not
        // followed by '>', throws.
        while (true) {
            int c = skipSpace();
            if (c == '>')
                break;
            if (c == '/') {
                if (read() != '>')
                    throw error("'>' expected");
                empty = true;
                break;
            }
            unread(c);
            names.addElement(readName());
            if (skipSpace() != '=')
                throw error("'=' expected");
            int quote = skipSpace();
            if (quote != '"' && quote != '\'')
                throw error("quote expected");
            values.addElement(readUntil(quote));
        }

        // Declarations on this tag are chained onto the parent's scope before the tag's own prefix
        // is resolved, so <s:a xmlns:s='u'> gets namespace u.
        Namespace scope = (current == null) ? Namespace.ROOT : current.scope;
        Vector attributes = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            String value = (String) values.elementAt(i);
            // Declarations also stay in the attribute list; attribute prefixes are split at the
            // first colon but not resolved, e.g. xmlns:stream gives prefix xmlns and name stream.
            if (name.equals("xmlns"))
                scope = new Namespace(scope, "", value);
            else if (name.startsWith("xmlns:"))
                scope = new Namespace(scope, name.substring(6), value);
            int colon = name.indexOf(':');
            attributes.addElement(new XmlAttribute(colon == -1 ? "" : name.substring(0, colon),
                    name.substring(colon + 1), value));
        }
        // With no colon, indexOf gives -1 and substring(0) keeps the whole name.
        int colon = qName.indexOf(':');
        current = new XmlElement(current, scope, colon == -1 ? "" : qName.substring(0, colon),
                qName.substring(colon + 1), attributes);
        pendingEnd = empty;
        return current;
    }

    private XmlEndTag readEndTag() throws IOException {
        String qName = readName();
        if (skipSpace() != '>')
            throw error("'>' expected");
        // An end tag with nothing open, or whose text differs from the open tag's prefix:name,
        // throws; the match is by written name, not by namespace.
        if (current == null)
            throw error("unexpected </" + qName + ">");
        String open = (current.prefix.length() == 0) ? current.name : current.prefix + ':' + current.name;
        if (!open.equals(qName))
            throw error("</" + open + "> expected, not </" + qName + ">");
        return endTag();
    }

    private XmlEndTag endTag() {
        // Pops the innermost element; the end event carries that element with its namespace and
        // local name.
        XmlElement owner = current;
        current = owner.parent;
        return new XmlEndTag(16, owner, owner.namespace, owner.name);
    }

    // text up to the next '<', which is left unread
    private String readText() throws IOException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            int c = read();
            if (c == -1)
                break;
            if (c == '<') {
                unread(c);
                break;
            }
            if (c == '&')
                readEntity(sb);
            else
                sb.append((char) c);
        }
        return sb.toString();
    }

    // an attribute value up to its closing quote
    private String readUntil(int quote) throws IOException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            int c = read();
            // End of stream inside an attribute value throws; line breaks inside the value are
            // kept as read.
            if (c == -1)
                throw error("unexpected end in attribute");
            if (c == quote)
                return sb.toString();
            if (c == '&')
                readEntity(sb);
            else
                sb.append((char) c);
        }
    }

    // after '&': a known reference is decoded, anything else is kept as written
    private void readEntity(StringBuffer sb) throws IOException {
        StringBuffer name = new StringBuffer();
        int c = read();
        // Collects '#', digits and ASCII letters as the reference name; the first other character
        // ends it.
        while (c == '#' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            name.append((char) c);
            c = read();
        }
        String n = name.toString();
        // Without a closing ';' the text is kept as written and the stopping character goes back,
        // so "AT&T rules" stays unchanged.
        if (c != ';') {
            unread(c);
            sb.append('&').append(n);
            return;
        }
        if (n.equals("lt"))
            sb.append('<');
        else if (n.equals("gt"))
            sb.append('>');
        else if (n.equals("amp"))
            sb.append('&');
        else if (n.equals("quot"))
            sb.append('"');
        else if (n.equals("apos"))
            sb.append('\'');
        else if (n.startsWith("#")) {
            // &#x41; gives parseInt("41", 16) = 65 and &#65; gives 65, both 'A'; a number that
            // fails to parse, like &#xZZ;, is kept as written.
            try {
                if (n.startsWith("#x") || n.startsWith("#X"))
                    sb.append((char) Integer.parseInt(n.substring(2), 16));
                else
                    sb.append((char) Integer.parseInt(n.substring(1)));
            } catch (NumberFormatException e) {
                sb.append('&').append(n).append(';');
            }
        } else
            sb.append('&').append(n).append(';');
    }

    /**
     * After "<?" or "<!": skips a processing instruction, comment or doctype and returns null, or
     * returns the content of a CDATA section.
     */
    private String skipMarkup(int kind) throws IOException {
        if (kind == '?')
            return skipTo("?>");
        int c = read();
        if (c == '-') {
            if (read() != '-')
                throw error("comment expected");
            return skipTo("-->");
        }
        if (c == '[') {
            String cdata = "CDATA[";
            for (int i = 0; i < cdata.length(); i++)
                if (read() != cdata.charAt(i))
                    throw error("CDATA expected");
            StringBuffer sb = new StringBuffer();
            // Reads until the buffer ends in ]]> and cuts those three characters, so
            // <![CDATA[a<b]]> gives a<b.
            while (!endsWith(sb, "]]>")) {
                c = read();
                if (c == -1)
                    throw error("unexpected end in CDATA");
                sb.append((char) c);
            }
            return sb.toString().substring(0, sb.length() - 3);
        }
        // Doctype: a '>' inside [ ] brackets does not end it, so an internal subset like [<!ENTITY
        // e 'x'>] is skipped whole.
        int depth = 0;
        while (c != '>' || depth > 0) {
            if (c == -1)
                throw error("unexpected end in declaration");
            if (c == '[')
                depth++;
            else if (c == ']')
                depth--;
            c = read();
        }
        return null;
    }

    /**
     * Returns null in every case so callers treat the construct as skipped; end of stream before
     * the marker throws.
     */
    private String skipTo(String end) throws IOException {
        StringBuffer sb = new StringBuffer();
        while (!endsWith(sb, end)) {
            int c = read();
            if (c == -1)
                throw error("unexpected end, " + end + " expected");
            sb.append((char) c);
        }
        return null;
    }

    private static boolean endsWith(StringBuffer sb, String end) {
        int n = sb.length() - end.length();
        if (n < 0)
            return false;
        for (int i = 0; i < end.length(); i++)
            if (sb.charAt(n + i) != end.charAt(i))
                return false;
        return true;
    }

    /**
     * Looks two characters ahead and puts both back, consuming nothing.
     */
    private boolean endTagFollows() throws IOException {
        int c = read();
        int c2 = read();
        unread(c2);
        unread(c);
        return c == '<' && c2 == '/';
    }

    /**
     * A name ends at '=', '>', '/', whitespace or end of stream; that character is left unread,
     * and an empty name throws.
     */
    private String readName() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c = read();
        while (c != -1 && c != '=' && c != '>' && c != '/' && !isSpace(c)) {
            sb.append((char) c);
            c = read();
        }
        unread(c);
        if (sb.length() == 0)
            throw error("name expected");
        return sb.toString();
    }

    /**
     * Used only inside tags, so end of stream here is an error.
     */
    private int skipSpace() throws IOException {
        int c = read();
        while (isSpace(c))
            c = read();
        if (c == -1)
            throw error("unexpected end in tag");
        return c;
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\n' || c == '\r' || c == '\t';
    }

    private static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); i++)
            if (!isSpace(s.charAt(i)))
                return false;
        return true;
    }

    private int read() throws IOException {
        int c = (backCount > 0) ? back[--backCount] : in.read();
        if (c == '\n')
            line++;
        return c;
    }

    private void unread(int c) {
        if (c == '\n')
            line--;
        // The array holds at most four pending characters.
        back[backCount++] = c;
    }

    /**
     * Returns rather than throws, so call sites write throw error(...); the column is -1 in every
     * case.
     */
    private ParseException error(String msg) {
        return new ParseException(msg, null, line, -1);
    }
}
