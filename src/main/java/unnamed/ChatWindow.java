/*
 * A single shared list of active chats. reload rebuilds the rows from the conversations' active
 * keys, and refresh rewrites each label with an unread marker. keys holds the contact key for
 * every row, so a selection maps back to its contact.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The list of active chats; chats with unread messages are marked with "* ".
 */
public final class ChatWindow extends List implements CommandListener {

  private static ChatWindow instance;

  private Command backCommand = new Command("Back", Command.BACK, 1);
  /**
   * The screen restored by the Back command; it is set on each show.
   */
  private Displayable back;
  // the contact keys in list order
  private Vector keys = new Vector();

  private ChatWindow() {
    super("Active Chats", List.IMPLICIT);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public static ChatWindow getInstance() {
    if (instance == null)
      instance = new ChatWindow();
    return instance;
  }

  public final void show(Displayable back) {
    this.back = back;
    reload();
    refresh();
    IMLoader.setScreen(this);
  }

  public final void reload() {
    deleteAll();
    keys.removeAllElements();
    // Keys with no matching contact are skipped, so list rows and keys stay at the same indexes.
    Vector active = IMLoader.getConversations().activeKeys;
    for (int i = 0; i < active.size(); i++) {
      Contact2 c = IMLoader.getContacts().getItem((String) active.elementAt(i));
      if (c != null) {
        keys.addElement(c.getKey());
        append(c.nick, null);
      }
    }
  }

  /**
   * Only relabels the existing rows; it relies on keys still matching the rows built by the last
   * reload.
   */
  public final void refresh() {
    for (int i = 0; i < keys.size(); i++) {
      Contact2 c = IMLoader.getContacts().getItem((String) keys.elementAt(i));
      if (c != null)
        set(i, (IMLoader.getConversations().hasUnreadMessages(c) ? "* " : "") + c.nick, null);
    }
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      IMLoader.setScreen(back);
    } else if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
      // SELECT_COMMAND arrives when a row of this implicit list is chosen; the guard above skips
      // it when no row is selected.
      Contact2 contact = IMLoader.getContacts().getItem((String) keys.elementAt(getSelectedIndex()));
      if (contact != null)
        IMLoader.getConversations().openChat(contact);
    }
  }
}
