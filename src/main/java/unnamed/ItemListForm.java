/*
 * Shows a contact's stored message history as one numbered text block, and lets the user delete
 * that history after a confirmation. The constructor loads the entries from the history store for
 * the contact's transport type, keyed by the hash of the contact key. The delete handler uses the
 * same store and key again. Back returns to the contact's chat screen. A confirmed delete closes
 * the chat, goes to the main screen and removes each entry by its slot.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

public final class ItemListForm extends Form implements CommandListener {
    /**
     * Holds the entries loaded in the constructor. It stays null if the store throws, and the
     * delete command treats that the same as an empty history.
     */
    public Vector items = null;
    private HistoryStore store = null;
    private Command backCommand = new Command(Strings
            .get(14), Command.BACK, 90);
    private Command deleteCommand = new Command(Strings
            .get(62), Command.SCREEN, 90);
    private Contact2 contact = null;

    public ItemListForm(Contact2 record2) {
        super(record2.nick);
        contact = record2;

        addCommand(backCommand);
        addCommand(deleteCommand);
        setCommandListener(this);

        try {
            store = IMLoader.getStorage().getContactHistory(
                    new Character(contact.trType));
            // Entries are grouped by the hash code of the contact key, so the delete handler must
            // compute the key the same way.
            items = store.listEntries(contact.getKey().hashCode());

            String msgText = "";
            for (int i = 0; i < items.size(); i++) {
                HistoryRecord item = (HistoryRecord) items.elementAt(i);

                // Each entry becomes "N) " plus the formatted date, the sender, a colon, a line
                // break, then the text. Kind 2 uses a fixed string as the sender, and any other
                // kind uses the contact's nick.
                msgText = msgText + (i + 1) + ") ";
                msgText = msgText + item.formatDate();
                String suf = "";
                if (item.kind == 2) {
                    suf = Strings.get(47);
                } else {
                    suf = contact.nick;
                }
                msgText = msgText + suf + ":" + "\n";
                msgText = msgText + item.text + "\n";
            }

            // An empty history shows a notice instead of the list. A second line is added when
            // Config.platform is 0.
            if (msgText == "") {
                append(Strings.get(63));
                if (Config.platform == 0) {
                    append(Strings.get(105));
                }
            } else {
                append(msgText);
            }
        } catch (RecordStoreException ex) {
        }
    }

    public final void commandAction(Command cmd, Displayable arg1) {
        if (cmd == backCommand) {
            IMLoader.setScreen(IMLoader.getConversations().getChatScreen(
                    contact));
        } else if (cmd == deleteCommand) {
            // The form always holds a text, so the history's own entries are counted.
            if (items == null || items.size() == 0) {
                IMLoader.tryShowAlert("",
                        Strings.get(63), null, AlertType.INFO,
                        3000, null);
                return;
            }

            ConfirmForm confirmForm = new ConfirmForm(Strings
                    .get(58), Strings
                    .get(57));
            // Yes closes the chat and switches to the main screen before touching the store, so
            // the user has left this form even if reading the store fails. Any other command comes
            // back to this form.
            confirmForm.setCommandListener(new CommandListener() {
                public void commandAction(Command cmd, Displayable d) {
                    if (cmd == ConfirmForm.YES_COMMAND) {
                        IMLoader.getConversations().closeChat(
                                contact);
                        IMLoader.setScreen(IMLoader.getMainScreen());
                        try {
                            int chatId = contact.getKey().hashCode();
                            // The entries are read again here rather than taken from the field.
                            // They are removed from the front one at a time, each by its record
                            // slot, until the vector is empty.
                            Vector items = store
                                    .listEntries(chatId);
                            if (items != null && items.size() != 0) {
                                while (items.size() > 0) {
                                    HistoryRecord record = (HistoryRecord) items
                                            .elementAt(0);
                                    store.deleteEntry(record.slot);
                                    items.removeElementAt(0);
                                }
                            } else {
                                return;
                            }
                            // Removes the form's first item, the history text, once all entries
                            // are gone. This step is skipped when the store returned nothing or
                            // threw.
                            delete(0);
                        } catch (RecordStoreException ex) {
                            return;
                        }
                    } else {
                        IMLoader.setScreen(ItemListForm.this);
                    }
                }
            });
            IMLoader.setScreen(confirmForm);
        }
    }
}
