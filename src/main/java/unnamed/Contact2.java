package unnamed;

import core.IMLoader;

/**
 * A roster contact identified by transport type plus id; equality and keys use only those two
 * fields.
 */
public class Contact2 {

  public Contact2(char trType, String id, String nick, byte status, boolean authorized){

    this.trType = trType;
    this.id = id;
    this.nick = nick;
    this.status = status;
    draft = "";
  }

  /**
   * Casts without a type check, so passing a non-Contact2 throws ClassCastException and null
   * throws NullPointerException; hashCode is not overridden, so hashed collections should be keyed
   * by getKey() instead.
   */
  public boolean equals(Object o) {
    Contact2 u2 = (Contact2) o;
    return u2.trType == this.trType && u2.id.equals(this.id);
  }

  public static String getStatusText(int t) {
    return t == 1 ? Strings.get(2):
           t == 2 ? Strings.get(3):
           t == 3 ? Strings.get(4):
           t == 4 ? Strings.get(5):
           t == 5 ? Strings.get(6):
           t == 7 ? "Chat":
           t == 8 ? "Conference":
           t == 9 ? "Call forwarding":
           t == 10 ? "SkypeOut contact":
           t == 11 ? "Phone number": Strings.get(7);
  }

  public static String getStatusName(byte e) {
    return e == 1?       "ONL":
           e == 2?       "AWY":
           e == 3?       "DND":
           e == 4?       "N/A":
           e == 5?       "INV":
           e == 6?       "OFL":
           e == 7?       "CHAT":
           e == 9?       "FWD":
           e == 10?      "SOUT":
           e == 11?      "PHN": "OFL";
  }

  public String toString() {
    return new StringBuffer().append("[ID: ").append(id).append(", Nick: ")
           .append(nick).append(", Status: ").append(status)
           .append(", trType: ").append(trType).append("]").toString();
  }

  /**
   * Used as the Hashtable key everywhere in ConversationList, so the format must stay in step with
   * equals: for trType '1' and id "a@b" it gives "tr=1;id=a@b".
   */
  public static String buildKey(char trType, String id) {
    return new StringBuffer().append("tr=").append(trType).append(";id=")
        .append(id).toString();
  }

  public final String getKey() {
    return buildKey(trType, id);
  }

  public final boolean hasUnreadMessages() {
    if (IMLoader.getConversations().hasUnreadMessages(this)) {
            return true;
    }
    return false;
  }

  public String info;

  public String nick;

  public String group = "Undefined";

  public String id;

  public char trType;

  public byte status;

  public String draft;

}
