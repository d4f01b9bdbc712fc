/*
 * Escapes XML special characters: flag bit 1 also escapes double quotes, and ESCAPE_NON_ASCII
 * turns characters at or above 0x80 into decimal references.
 */
package unnamed;

public final class XmlEscaper {
  public static int ESCAPE_NON_ASCII = 0x02;

  public static String escapeXml(String value, int flags) {
    int length = value.length();
    // Sized to the input length, so it grows only when entities are added.
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < length; i++) {
      switch (value.charAt(i)) {
        case '&' :
          sb.append("&amp;");
          break;

        case '<' :
          sb.append("&lt;");
          break;

        case '>' :
          sb.append("&gt;");
          break;

        case '"' :
          // For example, flags 3 turn a\"< into a&quot;&lt; and flags 0 into a\"&lt;.
          if ((flags & 1) != 0)
            sb.append("&quot;");
          else
            sb.append('"');
          break;

        default :
          char c = value.charAt(i);
          // Escaped as a decimal character reference, so 'é' (233) becomes "&#233;".
          if (c >= 0x80 && (flags & ESCAPE_NON_ASCII) != 0) 
            sb.append("&#" + (int) c + ";");                      
          else
            sb.append(c);
          break;
      }
    }
    return sb.toString();
  }
}
