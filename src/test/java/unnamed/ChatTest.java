/*
 * Runs the chat and history screens against the relay, with alice in the program and brian and
 * carol as relay users. The relay and program are started inside a_, not in a class setup, so the
 * tests only work in name order: a_ opens brian's chat and exchanges messages, b_ has carol write
 * first, c_ takes carol offline, and d_ lists and deletes brian's history. The private helpers
 * open chats, type into the message box and read private fields by reflection; chat lines,
 * displayed ids and row icons are all checked that way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import relay.RelayServer;

/** Jobs 6 (chat) and 7 (history): alice in the MIDlet, brian and carol as relay users. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    static RelayServer relay;
    static MainScreen main;
    static TestUser brian, carol;
    /**
     * Cache keys, also used as the ids in MainScreen's displayed list; their hash codes select a
     * contact's history entries.
     */
    static final String BRIAN = Contact2.buildKey('K', "brian@skype.localhost");
    static final String CAROL = Contact2.buildKey('K', "carol@skype.localhost");

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_chatBothWaysThroughTheRelay() throws Exception {
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
        main = Phone.startLicensed("alice", "alice123", 1);
        // String 18's command is pressed, then the test waits up to 10 s for the cache to hold
        // three items.
        Phone.press(main, Strings.get(18));
        for (int i = 0; i < 100 && ItemCache.getInstance().size() < 3; i++)
            Phone.sleep(100);
        brian = new TestUser("brian", "brian123");
        brian.presence(null, "");

        select(BRIAN);
        // The untitled choice form is accepted with its default selection, which opens the chat.
        Form choice = (Form) Phone.waitFor(Form.class, "");
        Phone.press(choice, "OK");
        ChatScreen chat = (ChatScreen) Phone.waitFor(ChatScreen.class);
        // Accepting stores the choice: record 19 holds 1 and record 8 holds 0.
        assertEquals(1, SettingsStore.loadInt(19));
        assertEquals(0, SettingsStore.loadInt(8));
        // Overwriting both fields and rereading the settings shows the choice is read back from
        // the store.
        Config.choiceShown = false;
        Config.choiceIndex = 1;
        Config.initSettings();
        assertTrue("the choice is read back at start", Config.choiceShown);
        assertEquals(0, Config.choiceIndex);

        // Sending an empty message is checked further down: no line appears in the chat.
        MessageInputBox box = write(chat, "");
        Phone.press(box, Strings.get(15));
        // A draft typed and left with string 14 is still in the box when the box is reopened.
        box = write((ChatScreen) Phone.waitFor(ChatScreen.class), "half a th");
        Phone.press(box, Strings.get(14));
        box = write((ChatScreen) Phone.waitFor(ChatScreen.class), null);
        assertEquals("Back keeps the draft", "half a th", box.getString());
        assertEquals("an empty message is not sent", 0, lines(chat).size());

        box.setString("hello brian :)");
        Phone.press(box, Strings.get(15));
        // brian's raw stream contains the body before he answers, so the reply comes after alice's
        // message.
        brian.waitFor("<body>hello brian :)</body>");
        Phone.sleep(20);
        brian.message("alice", "hi alice ;)");
        // Waits up to 5 s for both lines; the reply lands in the open chat, so no unread mark is
        // set.
        for (int i = 0; i < 100 && lines(chat).size() < 2; i++)
            Phone.sleep(50);
        assertEquals("[<Me>: hello brian :), <brian>: hi alice ;)]", lines(chat).toString());
        assertSame(chat, Phone.waitFor(ChatScreen.class));
        assertFalse(ConversationList.getInstance().hasUnread);

        // what a restart reads: a fresh store over the same records, newest first
        Vector h = new HistoryStore(new Character('K')).listEntries(BRIAN.hashCode());
        assertEquals(2, h.size());
        // Kind 1 marks the received message, kind 2 the sent one.
        assertEquals(1, ((HistoryRecord) h.elementAt(0)).kind);
        assertEquals("hi alice ;)", ((HistoryRecord) h.elementAt(0)).text);
        assertEquals(2, ((HistoryRecord) h.elementAt(1)).kind);
        assertEquals("hello brian :)", ((HistoryRecord) h.elementAt(1)).text);
    }

    @Test
    public void b_aReceivedMessageOpensAnUnreadChat() throws Exception {
        // Leaves the chat with string 14 so the main list is showing when carol writes.
        Phone.press(Phone.screen(), Strings.get(14));
        Phone.waitFor(MainScreen.class);
        carol = new TestUser("carol", "carol123");
        // A message from a contact with no open chat brings a timed alert and creates the chat
        // screen with the line already in it.
        carol.message("alice", "ping :D");
        TimedAlert alert = (TimedAlert) Phone.waitFor(TimedAlert.class);
        Phone.waitForText(alert, "New message from carol");
        Contact2 c = ItemCache.getInstance().getItem(CAROL);
        ConversationList chats = ConversationList.getInstance();
        ChatScreen chat = chats.getChatScreen(c);
        assertEquals("[<carol>: ping :D ]", lines(chat).toString());
        assertTrue(chats.hasUnread);
        // displayedIds and the images array are parallel, so the contact's index in one picks its
        // icon in the other.
        Vector ids = (Vector) get(main, MainScreen.class, "displayedIds");
        Image[] icons = (Image[]) get(main, ItemList.class, "images");
        assertSame(ImageCache.getCachedImage("unread_message"), icons[ids.indexOf(CAROL)]);
        // The received message is already stored in history.
        assertEquals(1, new HistoryStore(new Character('K')).countEntries(CAROL.hashCode()));

        Phone.waitFor(MainScreen.class);
        Phone.press(main, "Active Chats");
        ChatWindow window = (ChatWindow) Phone.waitFor(ChatWindow.class);
        assertEquals("brian", window.getString(0));
        // The active chats list names each open chat and prefixes the unread ones with "* ".
        assertEquals("* carol", window.getString(1));
        window.setSelectedIndex(1, true);
        Phone.fire(window, List.SELECT_COMMAND);
        assertSame(chat, Phone.waitFor(ChatScreen.class));
        Phone.sleep(100);
        assertFalse("showing the chat clears the mark", chats.hasUnread);
        // Once the chat is shown, the row icon goes back to the status icon for carol's current
        // status.
        assertSame(ImageCache.getStatusIcon('K', c.status), icons[ids.indexOf(CAROL)]);

        // Painting into an off-screen image lets the test look for a pixel coloured like the
        // laughing smiley that ":D" shows.
        Image shot = Image.createImage(chat.getWidth(), chat.getHeight());
        chat.paint(shot.getGraphics());
        assertTrue("the smiley draws its image", hasSmileyColour(shot));

        // RIGHT and LEFT cycle between the open chats, brian's and carol's.
        Phone.key(chat, Canvas.RIGHT);
        ChatScreen other = chats.getChatScreen(ItemCache.getInstance().getItem(BRIAN));
        assertSame(other, Phone.waitForScreen(other));
        Phone.key(other, Canvas.LEFT);
        assertSame(chat, Phone.waitForScreen(chat));
        Phone.press(chat, "Clear Chat");
        assertEquals(0, lines(chat).size());
        // String 85 closes carol's chat and shows the next one, brian's.
        Phone.press(chat, Strings.get(85));
        assertSame(other, Phone.waitForScreen(other));
        assertFalse("Close leaves the cycle", chats.activeKeys.contains(CAROL));
    }

    @Test
    public void c_aMessageToAnOfflineUserGetsANotice() throws Exception {
        carol.close();
        // Waits up to 5 s for the relay to see carol go.
        for (int i = 0; i < 100 && relay.isOnline("carol"); i++)
            Phone.sleep(50);
        // carol's chat is fetched again through the cache; the message sent to her brings the
        // offline notice.
        ChatScreen chat = ConversationList.getInstance().getChatScreen(ItemCache.getInstance().getItem(CAROL));
        MessageInputBox box = write(chat, "still there?");
        Phone.press(box, Strings.get(15));
        TimedAlert alert = (TimedAlert) Phone.waitFor(TimedAlert.class);
        Phone.waitForText(alert, "can not be contacted.");
        Phone.press(alert, "Ok");
    }

    @Test
    public void d_historyListsAndDeletesTheExchange() throws Exception {
        Contact2 b = ItemCache.getInstance().getItem(BRIAN);
        ChatScreen chat = ConversationList.getInstance().getChatScreen(b);
        core.IMLoader.setScreen(chat);
        // String 55 opens brian's history as a form titled with his name, with one StringItem
        // holding all entries.
        Phone.press(Phone.waitForScreen(chat), Strings.get(55));
        ItemListForm history = (ItemListForm) Phone.waitFor(ItemListForm.class, "brian");
        String text = ((StringItem) history.get(0)).getText();
        // Each entry is numbered and stamped in d.m.yyyy hh:mm:ss form, newest first as in the
        // store, with the sender and the text on separate lines.
        assertTrue(text, text.matches("1\\) \\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d:\\d\\d brian:\nhi alice ;\\)\n"
                + "2\\) \\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d:\\d\\d Me:\nhello brian :\\)\n"));

        // Deleting with string 62, confirmed with string 9, empties the store for brian and closes
        // his chat.
        Phone.press(history, Strings.get(62));
        Phone.press(Phone.waitFor(ConfirmForm.class), Strings.get(9));
        Phone.waitFor(MainScreen.class);
        assertEquals(0, new HistoryStore(new Character('K')).countEntries(BRIAN.hashCode()));
        assertNull("the chat is closed", ConversationList.getInstance().getChatScreen(b));

        select(BRIAN);
        Phone.press(Phone.waitFor(ChatScreen.class), Strings.get(55));
        history = (ItemListForm) Phone.waitFor(ItemListForm.class, "brian");
        // With nothing stored, the history form shows string 63.
        assertEquals(Strings.get(63), ((StringItem) history.get(0)).getText());
    }

    private static void select(String key) throws Exception {
        Phone.waitFor(MainScreen.class);
        // The row is found by key in displayedIds, not by name.
        main.setSelected(((Vector) get(main, MainScreen.class, "displayedIds")).indexOf(key));
        Phone.fire(main, List.SELECT_COMMAND);
    }

    /** Write on the chat; unless null, the text typed into the message box. */
    private static MessageInputBox write(ChatScreen chat, String text) {
        // String 77 opens the message box for the chat.
        Phone.press(chat, Strings.get(77));
        MessageInputBox box = (MessageInputBox) Phone.waitFor(MessageInputBox.class);
        if (text != null)
            box.setString(text);
        return box;
    }

    private static Vector lines(ChatScreen chat) throws Exception {
        return (Vector) get(chat, ChatScreen.class, "lines");
    }

    private static boolean hasSmileyColour(Image shot) {
        int[] smiley = new int[1];
        // Reads one pixel, at (6, 6), of the cached smiley image, then scans every pixel of the
        // shot for that exact ARGB value.
        ImageCache.getCachedImage("smiley_laughing").getRGB(smiley, 0, 1, 6, 6, 1, 1);
        int[] px = new int[shot.getWidth() * shot.getHeight()];
        shot.getRGB(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        for (int i = 0; i < px.length; i++)
            if (px[i] == smiley[0])
                return true;
        return false;
    }

    private static Object get(Object o, Class c, String name) throws Exception {
        // The field is looked up on the class passed in, so a field declared on a superclass, such
        // as ItemList's images, needs that superclass named.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
