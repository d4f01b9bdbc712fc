/*
 * Static text helpers for XML entity escaping and URL form encoding. urlEncode keeps letters a to
 * z in either case and digits, writes space as '+', and sends every other character through
 * percentEncodeChar's table. urlDecode turns each %XX back through charFromCode, the matching
 * table. escapeXml and unescapeXml cover the same five characters in both directions, and no
 * method keeps any state.
 */
package unnamed;

/**
 * Some utilities for text modification and so
 */
public final class TextUtil {
	/**
	 * Encodes with the platform default charset and decodes those bytes as UTF-8; any exception,
	 * such as an unsupported encoding or a null input, returns the input unchanged.
	 */
	public static String toUtf8(String str) {
		try {
			return new String(str.getBytes(), "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}
	
    public static String escapeXml(String text) {
        // Each of the five XML special characters becomes its entity, e.g. a<b & "c" becomes
        // a&lt;b &amp; &quot;c&quot;, and every other character is copied as is.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                escaped.append("&amp;");
            } else if (c == '<') {
                escaped.append("&lt;");
            } else if (c == '>') {
                escaped.append("&gt;");
            } else if (c == '"') {
                escaped.append("&quot;");
            } else if (c == '\'') {
                escaped.append("&apos;");
            } else {
                escaped.append(c);
            }
        }

        return escaped.toString();
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" turns into "&lt;".
     */
    public static String unescapeXml(String xml) {
        // The arrays are parallel: safe[i] is replaced by unsafe[i].
        String[] unsafe = {"<", ">", "\"", "'", "&"};
        String[] safe = {"&lt;", "&gt;", "&quot;", "&apos;", "&amp;"};

        String unescaped = xml;

        for (int i = 0; i < safe.length; i++) {
            String safeS = safe[i];
            int num = 0;
            // Each search goes on after the last replacement, so replaced text is not read again.
            while ((num = unescaped.indexOf(safeS, num)) != -1) {
                unescaped = unescaped.substring(0, num) + unsafe[i] + unescaped.substring(num + safeS.length());
                // For example "&lt;&lt;" first becomes "<&lt;" with num moved to 1, and the next
                // search there gives "<<".
                num++;
            }
        }

        return unescaped;
    }

    public static String urlEncode(String str) {
        String s = "";
        // Round trip: urlDecode(urlEncode(s)) gives back letters, digits and punctuation, but a
        // space comes back as '+'.
        for (int i = 0; i < str.length(); i++) {
            // For example "a b&c" becomes "a+b%26c"; a character missing from percentEncodeChar's
            // table, such as a non-ASCII letter, is appended unencoded.
            if (isUrlSafe(str.charAt(i))) {
                s += String.valueOf(str.charAt(i));
            } else if (str.charAt(i) == ' ') {
                // Space is checked after isUrlSafe but before the table, so it becomes '+', while
                // '+' itself is encoded as %2b and so decodes back to '+'.
                s += "+";
            } else {
                s += percentEncodeChar(str.charAt(i));
            }
        }
        return s;
    }

    public static String urlDecode(String str) {
        int index;

        String s = "";

        // Input with no '%' is returned as the same object, and '+' is never turned back into a
        // space.
        if ((index = str.indexOf('%')) == -1) {
            return str;
        }

        while (index != -1) {
            s += str.substring(0, index);
            // Exactly two hex digits must follow each '%': with fewer left the call throws
            // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
            String value = str.substring(index + 1, index + 3);
            // The pair is read in base 16, e.g. "2f" gives 47, which charFromCode maps to '/'.
            int num = Integer.parseInt(value, 16);
            s += TextUtil.charFromCode(num);
            // The copied prefix and the escape are dropped so the next indexOf finds the following
            // '%'; e.g. "a%26b" adds "a", then "&", then the tail "b".
            str = str.substring(index + 3);
            index = str.indexOf('%');
        }

        s += str;

        return s;
    }

    private static String percentEncodeChar(char c) {
        // The table covers every printable ASCII punctuation character from '!' to '~' with
        // lowercase hex digits; space never gets here from urlEncode, and any other character
        // comes back as itself.
        String number = null;
        switch (c) {
            case '!':
                number = "%21";
                break;
            case '"':
                number = "%22";
                break;
            case '#':
                number = "%23";
                break;
            case '$':
                number = "%24";
                break;
            case '%':
                number = "%25";
                break;
            case '&':
                number = "%26";
                break;
            case '\'':
                number = "%27";
                break;
            case '(':
                number = "%28";
                break;
            case ')':
                number = "%29";
                break;
            case '*':
                number = "%2a";
                break;
            case '+':
                number = "%2b";
                break;
            case ',':
                number = "%2c";
                break;
            case '-':
                number = "%2d";
                break;
            case '.':
                number = "%2e";
                break;
            case '/':
                number = "%2f";
                break;
            case ':':
                number = "%3a";
                break;
            case ';':
                number = "%3b";
                break;
            case '<':
                number = "%3c";
                break;
            case '=':
                number = "%3d";
                break;
            case '>':
                number = "%3e";
                break;
            case '?':
                number = "%3f";
                break;
            case '@':
                number = "%40";
                break;
            case '[':
                number = "%5b";
                break;
            case '\\':
                number = "%5c";
                break;
            case ']':
                number = "%5d";
                break;
            case '^':
                number = "%5e";
                break;
            case '_':
                number = "%5f";
                break;
            case '`':
                number = "%60";
                break;
            case '{':
                number = "%7b";
                break;
            case '|':
                number = "%7c";
                break;
            case '}':
                number = "%7d";
                break;
            case '~':
                number = "%7e";
                break;
            default:
                number = String.valueOf(c);
                break;
        }

        return number;
    }

    private static String charFromCode(int code) {
        // Mirrors percentEncodeChar: only the decimal codes of those punctuation characters map
        // back, and any other code, letters and digits included, yields the empty string.
        String c = null;
        switch (code) {
            case 33:
                c = String.valueOf('!');
                break;
            case 34:
                c = String.valueOf('"');
                break;
            case 35:
                c = String.valueOf('#');
                break;
            case 36:
                c = String.valueOf('$');
                break;
            case 37:
                c = String.valueOf('%');
                break;
            case 38:
                c = String.valueOf('&');
                break;
            case 39:
                c = String.valueOf('\'');
                break;
            case 40:
                c = String.valueOf('(');
                break;
            case 41:
                c = String.valueOf(')');
                break;
            case 42:
                c = String.valueOf('*');
                break;
            case 43:
                c = String.valueOf('+');
                break;
            case 44:
                c = String.valueOf(',');
                break;
            case 45:
                c = String.valueOf('-');
                break;
            case 46:
                c = String.valueOf('.');
                break;
            case 47:
                c = String.valueOf('/');
                break;
            case 58:
                c = String.valueOf(':');
                break;
            case 59:
                c = String.valueOf(';');
                break;
            case 60:
                c = String.valueOf('<');
                break;
            case 61:
                c = String.valueOf('=');
                break;
            case 62:
                c = String.valueOf('>');
                break;
            case 63:
                c = String.valueOf('?');
                break;
            case 64:
                c = String.valueOf('@');
                break;
            case 91:
                c = String.valueOf('[');
                break;
            case 92:
                c = String.valueOf('\\');
                break;
            case 93:
                c = String.valueOf(']');
                break;
            case 94:
                c = String.valueOf('^');
                break;
            case 95:
                c = String.valueOf('_');
                break;
            case 96:
                c = String.valueOf('`');
                break;
            case 123:
                c = String.valueOf('{');
                break;
            case 124:
                c = String.valueOf('|');
                break;
            case 125:
                c = String.valueOf('}');
                break;
            case 126:
                c = String.valueOf('~');
                break;
            default:
                c = "";
        }
        return c;
    }

    /**
     * Checks whether the character is passed through unencoded
     * (latin letters and digits only)
     *
     * @param ca
     * @return boolean
     */
    private static boolean isUrlSafe(char ca) {
        // Lowercasing first lets the lowercase cases also accept uppercase letters, so 'Q' is safe
        // and '-' is not.
        switch (Character.toLowerCase(ca)) {
            case 'a':
                return true;
            case 'b':
                return true;
            case 'c':
                return true;
            case 'd':
                return true;
            case 'e':
                return true;
            case 'f':
                return true;
            case 'g':
                return true;
            case 'h':
                return true;
            case 'i':
                return true;
            case 'j':
                return true;
            case 'k':
                return true;
            case 'l':
                return true;
            case 'm':
                return true;
            case 'n':
                return true;
            case 'o':
                return true;
            case 'p':
                return true;
            case 'q':
                return true;
            case 'r':
                return true;
            case 's':
                return true;
            case 't':
                return true;
            case 'u':
                return true;
            case 'v':
                return true;
            case 'w':
                return true;
            case 'x':
                return true;
            case 'y':
                return true;
            case 'z':
                return true;
            case '0':
                return true;
            case '1':
                return true;
            case '2':
                return true;
            case '3':
                return true;
            case '4':
                return true;
            case '5':
                return true;
            case '6':
                return true;
            case '7':
                return true;
            case '8':
                return true;
            case '9':
                return true;
            default:
                return false;
        }
    }

}
