/*
 * Tests the chat bookkeeping without any network: the program is booted, two contacts are put
 * straight into the item cache, and messages are delivered by calling each ChatListener registered
 * with EventHub. The first test follows ConversationList's unread marks and open chats as screens
 * are shown and closed. The second stores messages through ChatHistory with a small limit and
 * reads the HistoryStore back. Both change static Config fields and set them back at the end,
 * since other tests share them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import core.IMLoader;

/** The rules under chat and history: ConversationList's unread marks, ChatHistory's trimming. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatRulesTest {
    static Contact2 brian, carol;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.boot();
        Phone.start();
        // Both contacts are built and cached here so every test can look them up under their keys.
        brian = new Contact2('K', "brian@skype.localhost", "brian", (byte) 1, true);
        carol = new Contact2('K', "carol@skype.localhost", "carol", (byte) 1, true);
        ItemCache.getInstance().addItem(brian);
        ItemCache.getInstance().addItem(carol);
    }

    @Test
    public void a_unreadMarksFollowTheChatsShown() throws Exception {
        ConversationList chats = ConversationList.getInstance();
        receive(brian, "one");
        receive(brian, "two");
        receive(carol, "three");
        assertTrue(chats.hasUnread);
        assertTrue(chats.hasUnreadMessages(brian));
        assertTrue(chats.hasUnreadMessages(carol));
        // Three messages from two senders give two active chats, one per contact.
        assertEquals(2, chats.activeKeys.size());

        show(chats.getChatScreen(brian));
        assertFalse(chats.hasUnreadMessages(brian));
        assertTrue("carol's chat is still unread", chats.hasUnread);
        receive(brian, "four");
        assertFalse("a message to the chat shown is read", chats.hasUnreadMessages(brian));
        show(chats.getChatScreen(carol));
        assertFalse(chats.hasUnread);

        // Closing removes the chat screen and its key, so getChatScreen returns null until a new
        // message arrives.
        chats.closeChat(carol);
        assertNull(chats.getChatScreen(carol));
        assertEquals(1, chats.activeKeys.size());
        Config.notifyMode = 2;
        receive(carol, "five");
        // With notify mode 2, a new message recreates carol's chat and makes it the current
        // screen.
        assertSame("notify mode 2 opens the chat", chats.getChatScreen(carol), Phone.waitForScreen(chats.getChatScreen(carol)));
        Config.notifyMode = 1;
    }

    @Test
    public void b_historyPastTheLimitIsTrimmed() throws Exception {
        // A limit of 4 makes the trimming start after a few messages; the store is emptied first
        // so only these messages count.
        Config.historyLimit = 4;
        HistoryStore store = ChatHistory.getInstance().getContactHistory(new Character('K'));
        store.clearAll();
        ChatHistory history = ChatHistory.getInstance();
        // dave is built with false as the last argument and never added to the cache, unlike
        // brian.
        Contact2 stranger = new Contact2('K', "dave@skype.localhost", "dave", (byte) 1, false);
        history.storeMessage(stranger, (byte) 1, "s1");
        history.storeMessage(stranger, (byte) 1, "s2");
        history.storeMessage(brian, (byte) 1, "b1");
        history.storeMessage(brian, (byte) 2, "b2");
        history.storeMessage(brian, (byte) 2, "b3");
        // Of brian's three messages only the newest is left, while the stranger's two remain.
        assertEquals("the contacts' messages go first, down to half the limit", "[b3]", texts(store, brian));
        assertEquals(2, store.countEntries(stranger.getKey().hashCode()));

        // Two more stranger messages leave only the newest one, "s4".
        history.storeMessage(stranger, (byte) 1, "s3");
        history.storeMessage(stranger, (byte) 1, "s4");
        assertEquals("still past half the limit: all is cleared", "[s4]", texts(store, stranger));
        assertEquals(1, store.countEntries(0));
        Config.historyLimit = 100;
    }

    private static void receive(Contact2 c, String text) {
        // Calls each listener in turn on the test thread, as an incoming message would reach them.
        Vector listeners = EventHub.getInstance().listeners;
        for (int i = 0; i < listeners.size(); i++)
            ((ChatListener) listeners.elementAt(i)).onMessage(c, text);
    }

    private static void show(Displayable d) {
        IMLoader.setScreen(d);
        Phone.waitForScreen(d);
        // The extra 100 ms lets the program finish reacting to the screen change before the marks
        // are read.
        Phone.sleep(100);
    }

    private static String texts(HistoryStore store, Contact2 c) throws Exception {
        // Entries are listed by the hash of the contact's key and joined as "[a, b]".
        Vector v = store.listEntries(c.getKey().hashCode());
        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < v.size(); i++)
            s.append(i > 0 ? ", " : "").append(((HistoryRecord) v.elementAt(i)).text);
        return s.append(']').toString();
    }
}
