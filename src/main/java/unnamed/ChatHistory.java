/*
 * Keeps one lazily created HistoryStore per protocol character in a single shared instance, and
 * writes chat messages into them under the limit in Config. Before each write, storeMessage
 * compares the storage's message count with the limit. When the limit is reached, it trims whole
 * contacts until the total is at most half the limit, clears every cached store if that is not
 * enough, and alerts the user. trimContact works on one contact's entries and can be called on its
 * own.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class ChatHistory {
  
  private static ChatHistory instance = null;
  /**
   * Maps a Character protocol code to its HistoryStore; entries are only added, on first lookup,
   * never removed.
   */
  private Hashtable histories = new Hashtable();

  private ChatHistory() {}

  public static ChatHistory getInstance() {
    if (instance==null) {
      instance = new ChatHistory();
    }
    return instance;
  }

  public final HistoryStore getContactHistory(Character key) {
    if (!histories.containsKey(key)) {
      histories.put(key, new HistoryStore(key));
    }
    return (HistoryStore)histories.get(key);
  }

  public final synchronized void storeMessage(Contact2 contact, byte msg_type, String msg_body) {
    // A limit of zero turns history off, so nothing is stored and nothing is trimmed.
    if (Config.historyLimit==0) return;

    int id = contact.getKey().hashCode();
    HistoryStore store = getContactHistory(new Character(contact.trType));
    if (store==null) return;

    try {
      int i = IMLoader.getStorage().countMessages();
      if (i>=Config.historyLimit) {
        // History full
        trimHistory();
        if (countMessages()>Config.historyLimit/2) {
          // History still full
          HistoryStore hss = null;
          for (Enumeration en = histories.elements(); en.hasMoreElements();) {
            hss = (HistoryStore)en.nextElement();
            hss.clearAll();
          }
        }
        IMLoader.showAlert("Please wait", "Cleaning history.", null, AlertType.INFO, 5000, null);
      }
      // The entry is written even after trimming; with a limit of 10, the write that meets a count
      // of 10 first cuts the total to 5 or fewer (or clears every store), then stores.
      store.addEntry(id, msg_type, msg_body);
    }
    catch (RecordStoreFullException e) {
      e.printStackTrace();
      IMLoader.tryShowAlert("Memory is full", "No memory to store message in history.", null, AlertType.ERROR, 2000, IMLoader.getMainScreen());
      // On a full record store the message is dropped, but trimming still runs so that a later
      // write may fit.
      trimHistory();
    }
    catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  private int countMessages() {
    int result = 0;
    HistoryStore hss;
    for (Enumeration en = histories.elements(); en.hasMoreElements();) {
      hss = (HistoryStore)en.nextElement();
      // Only stores already cached in the map are counted.
      result += hss.countEntries(0);
    }
    return result;
  }

  private void trimHistory() {
    Contact2 contact;
    int id;
    for (Enumeration en = IMLoader.getContacts().elements(); en.hasMoreElements();) {
      // The check runs before each contact, so trimming stops once the total reaches half the
      // limit, and contacts later in the enumeration keep their history.
      if (countMessages()<=Config.historyLimit/2) return;
      contact = (Contact2)en.nextElement();
      id = contact.getKey().hashCode();
      trimContact(contact.trType, id, true);
    }
  }

  /**
   * Deletes entries from the end of the contact's list: all of them when whole is true, otherwise
   * until half remain, rounded down (7 entries become 3). Any exception is printed and gives
   * false.
   */
  public static boolean trimContact(char protocol, int id, boolean whole) {
    try {
      HistoryStore store = IMLoader.getStorage().getContactHistory(new Character(protocol));
      Vector history = store.listEntries(id);
      if (whole)
        while (!history.isEmpty()) {
          store.deleteEntry((((HistoryRecord)history.elementAt(history.size()-1))).slot);
          history.removeElementAt(history.size()-1);
        }
      else {
        // Delete the last half
        int half = history.size();
        while (history.size()>half/2) {
          store.deleteEntry((((HistoryRecord)history.elementAt(history.size()-1))).slot);
          history.removeElementAt(history.size()-1);
        }
      }
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

}
