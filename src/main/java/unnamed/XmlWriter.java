/*
 * Serialises elements, attributes and text to a Writer while tracking open elements in the
 * inherited context chain. A start tag is left open after writeStartElement so attributes can
 * follow; the next child, text or endElement closes it, and endElement pops context to name the
 * closing tag.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML to a Writer, flushing it after each element or text so the bytes are there at once.
 */
public final class XmlWriter extends AbstractXmlWriter {
    private Writer out;
    private boolean startOpen = false;

    public XmlWriter(Writer out) {
        this.out = out;
    }

    /**
     * Closes a still-open parent tag first; ns is stored in the context node but nothing is
     * written for it, and there is no flush, so a lone start tag stays buffered until the next
     * text, endElement or flush().
     */
    public final void writeStartElement(Namespace ns, String tagName) throws IOException {
        closeStartTag();
        out.write('<');
        out.write(tagName);
        context = new TreeNode(context, ns, tagName);
        startOpen = true;
    }

    /**
     * Must come while the current start tag is still open, before any child, text or endElement of
     * that element.
     */
    public final void writeAttribute(String name, String value) throws IOException {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        out.write(XmlEscaper.escapeXml(value, 1));
        out.write('"');
    }

    public final void closeStartTag() throws IOException {
        if (startOpen) {
            out.write('>');
            startOpen = false;
        }
    }

    // written as it is: callers escape
    public final void writeText(String s) throws IOException {
        closeStartTag();
        out.write(s);
        out.flush();
    }

    public final void endElement() throws IOException {
        // An element with nothing written inside ends as <name/>, otherwise as </name> from the
        // name kept in context: <presence/> versus <presence>x</presence>.
        if (startOpen) {
            out.write("/>");
            startOpen = false;
        } else {
            out.write("</");
            out.write(context.label);
            out.write('>');
        }
        context = context.parent;
        out.flush();
    }

    public final void write(char[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
    }

    public final void flush() throws IOException {
        out.flush();
    }

    public final void close() throws IOException {
        out.close();
    }
}
