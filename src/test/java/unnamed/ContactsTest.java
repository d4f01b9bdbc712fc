/*
 * Drives the MIDlet through Phone against a RelayServer on port 4443 to add chat and phone
 * contacts, fill the phone form from a stubbed address book, split numbers into dial code and
 * number, and delete a contact. All tests share one relay and one main screen, both set up once in
 * startRelay. Name ordering runs them from a to e, so each test meets the contacts and screens the
 * earlier ones left. Contacts reach ItemCache, and roster entries leave the relay, asynchronously,
 * so helpers poll for up to 10 s.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import core.IMLoader;
import relay.RelayServer;

/** Job 8: new contacts by name, by phone number and from the address book; deleting a contact. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    static RelayServer relay;
    static MainScreen main;

    @BeforeClass
    public static void startRelay() throws Exception {
        FileWriter w = new FileWriter("target/contacts-accounts.txt");
        // Each line gives a login, a password and roster entries as name=group. Alice and brian
        // list each other under Friends, while dave lists nobody and is in no roster, so test a
        // can add him.
        w.write("alice;alice123;brian=Friends\nbrian;brian123;alice=Friends\ndave;dave1234;\n");
        w.close();
        relay = RelayServer.start(4443, "target/contacts-accounts.txt");
        main = Phone.startLicensed("alice", "alice123", 1);
        // Presses Strings.get(18), the same command Phone.connect presses, then waits for brian so
        // the relay's roster has loaded before any test runs.
        Phone.press(main, Strings.get(18));
        waitForContact("brian@skype.localhost");
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_chatContactIsAddedToItsGroup() throws Exception {
        AccountForm form = (AccountForm) newContact(0, AccountForm.class);
        // Saving the empty AccountForm gives alert Strings.get(82), and the form comes back.
        Phone.press(form, Strings.get(52));
        assertEquals(Strings.get(82), alertText());
        Phone.waitFor(AccountForm.class);
        // Backs out through the list titled Strings.get(52), so the next newContact starts again
        // from the main screen.
        Phone.press(form, Strings.get(32));
        Phone.press(Phone.waitFor(List.class, Strings.get(52)), Strings.get(14));

        form = (AccountForm) newContact(0, AccountForm.class);
        ((TextField) form.get(0)).setString("zoe");
        // "zoe" is not in the accounts file, so the relay reports an unknown user.
        Phone.press(form, Strings.get(52));
        assertEquals("Cannot find user", alertText());

        form = (AccountForm) newContact(0, AccountForm.class);
        ((TextField) form.get(0)).setString("dave");
        ((TextField) form.get(1)).setString("Dave D");
        Phone.press(form, Strings.get(52));
        Contact2 dave = waitForContact("dave@skype.localhost");
        assertEquals("Dave D", dave.nick);
        // Alice's roster entry gives dave no group, so he is filed under "ungrouped contacts".
        assertEquals("ungrouped contacts", dave.group);
        // The new contact is drawn on the row directly below its group's name.
        assertEquals(row("ungrouped contacts") + 1, row("Dave D"));
    }

    @Test
    public void b_phoneContactIsAddedAsDialCodeAndNumber() throws Exception {
        SkypeOutForm form = (SkypeOutForm) newContact(1, SkypeOutForm.class);
        ((TextField) form.get(1)).setString("5559876");
        // A number with no nick gives alert Strings.get(110).
        Phone.press(form, Strings.get(52));
        assertEquals(Strings.get(110), alertText());
        ((TextField) form.get(2)).setString("Eve");
        ((TextField) form.get(1)).setString("555+9876");
        // A nick with a '+' inside the number gives alert Strings.get(168).
        Phone.press(form, Strings.get(52));
        assertEquals(Strings.get(168), alertText());

        ((TextField) form.get(1)).setString("5559876");
        Phone.press(form, Strings.get(52));
        Contact2 eve = waitForContact("+15559876@skype.localhost");
        assertEquals("Eve", eve.nick);
        assertEquals(10, eve.status);
        assertTrue(row("Eve") > 0);
    }

    @Test
    public void c_addressBookFillsTheForm() throws Exception {
        // These properties point the PIM layer at the stub contacts file before the address book
        // is opened.
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("pim.contacts", "stubs/pim/contacts.txt");
        List book = openAddressBook();
        assertEquals("Dr Dana Smith", book.getString(2));
        // The first entry has a single number, so choosing it fills the form directly with +1 and
        // 5552220001.
        book.setSelectedIndex(0, true);
        Phone.fire(book, List.SELECT_COMMAND);
        SkypeOutForm form = (SkypeOutForm) Phone.waitFor(SkypeOutForm.class);
        assertForm(form, "+1", "5552220001");

        Phone.press(form, Strings.get(32));
        Phone.press(Phone.waitFor(List.class, Strings.get(52)), Strings.get(14));
        book = openAddressBook();
        book.setSelectedIndex(1, true);
        Phone.fire(book, List.SELECT_COMMAND);
        // The second entry has two numbers, so a list titled Strings.get(113) comes first, and
        // firing select takes its selected row.
        List numbers = (List) Phone.waitFor(List.class, Strings.get(113));
        assertEquals(2, numbers.size());
        Phone.fire(numbers, List.SELECT_COMMAND);
        Phone.waitFor(SkypeOutForm.class);
        // This asserts the earlier form object, so it passes only if the same SkypeOutForm
        // instance is shown again (test d also reaches it through getInstance).
        assertForm(form, "+44", "1632960123");
        ((TextField) form.get(2)).setString("Carol J");
        Phone.press(form, Strings.get(52));
        assertEquals("Carol J", waitForContact("+441632960123@skype.localhost").nick);
    }

    @Test
    public void d_setNumberSplitsCountryAndNumber() throws Exception {
        SkypeOutForm form = SkypeOutForm.getInstance();
        // "code number", a number led by a known code, a local number (the active location's country)
        assertTrue(form.setNumber("+44 20123"));
        assertForm(form, "+44", "20123");
        assertTrue(form.setNumber(" +4420123 "));
        assertForm(form, "+44", "20123");
        assertTrue(form.setNumber("0301234567"));
        assertForm(form, "+1", "0301234567");
        // a number the field cannot take
        String tooLong = "+1555012345678901234567890123456789012345678901234567890";
        assertFalse(form.setNumber(tooLong));
        // The rejected number is shown in the alert, followed by two fixed strings.
        assertEquals(tooLong + Strings.get(118) + Strings.get(117), alertText());
    }

    @Test
    public void e_deleteRemovesTheContactAndItsHistory() throws Exception {
        // Brings back the main screen, whatever screen the earlier tests left current.
        IMLoader.setScreen(main);
        TestUser brian = new TestUser("brian", "brian123");
        brian.message("alice", "hello");
        Contact2 c = waitForContact("brian@skype.localhost");
        // History entries are listed by the hash code of the contact's key, and the loop below
        // waits up to 10 s for brian's message to be stored.
        HistoryStore history = IMLoader.getStorage().getContactHistory(new Character('K'));
        int id = c.getKey().hashCode();
        for (int i = 0; i < 100 && history.listEntries(id).size() == 0; i++)
            Phone.sleep(100);
        assertEquals(1, history.listEntries(id).size());
        // The incoming message raises a TimedAlert, which must be closed before the main screen
        // can take keys.
        Phone.press(Phone.waitFor(TimedAlert.class), "Ok");
        Phone.waitFor(MainScreen.class);

        // Moves the selection down one row at a time until it reaches brian's row.
        while (main.selected != row("brian"))
            Phone.key(main, javax.microedition.lcdui.Canvas.DOWN);
        main.onNavigated(); // as the key's release does
        Phone.press(main, Strings.get(51));
        // Strings.get(9) confirms the ConfirmForm titled Strings.get(48).
        Phone.press(Phone.waitFor(ConfirmForm.class, Strings.get(48)), Strings.get(9));
        Phone.waitFor(MainScreen.class);
        // Deleting clears the cached contact, its row and its stored history.
        assertNull(ItemCache.getInstance().getItem(c.getKey()));
        assertEquals(-1, row("brian"));
        assertEquals(0, history.listEntries(id).size());
        // The relay drops brian from alice's roster asynchronously, so this polls for up to 10 s.
        for (int i = 0; i < 100 && hasRosterItem("brian@skype.localhost"); i++)
            Phone.sleep(100);
        assertFalse(hasRosterItem("brian@skype.localhost"));
        brian.close();
    }

    /**
     * From the main screen, presses Strings.get(52), picks the given entry in the list of the same
     * title, and waits for the expected form. Entry 0 gives an AccountForm. Entry 1 gives a
     * SkypeOutForm, or a ConfirmForm once the PIM properties are set.
     */
    private static Form newContact(int entry, Class type) {
        Phone.waitFor(MainScreen.class);
        Phone.press(main, Strings.get(52));
        List list = (List) Phone.waitFor(List.class, Strings.get(52));
        list.setSelectedIndex(entry, true);
        Phone.fire(list, List.SELECT_COMMAND);
        return (Form) Phone.waitFor(type);
    }

    private static List openAddressBook() {
        // Accepting the ConfirmForm with Strings.get(9) opens the address book list titled
        // Strings.get(112).
        Phone.press(newContact(1, ConfirmForm.class), Strings.get(9));
        return (List) Phone.waitFor(List.class, Strings.get(112));
    }

    private static void assertForm(SkypeOutForm form, String code, String number) {
        // The ChoiceGroup's selected index is mapped through Config.codes to the code text, such
        // as "+44".
        assertEquals(code, Config.codes[((ChoiceGroup) form.get(0)).getSelectedIndex()]);
        assertEquals(number, ((TextField) form.get(1)).getString());
    }

    private static Contact2 waitForContact(String jid) {
        String key = Contact2.buildKey('K', jid);
        for (int i = 0; i < 100 && ItemCache.getInstance().getItem(key) == null; i++)
            Phone.sleep(100);
        return ItemCache.getInstance().getItem(key);
    }

    /**
     * Scans main's rows in order and returns the first row whose text matches exactly, or -1 if
     * none does.
     */
    private static int row(String text) {
        for (int i = 0; i < main.count; i++)
            if (main.getItem(i).equals(text))
                return i;
        return -1;
    }

    /** The text of the alert that comes up; it then times out back to its screen. */
    private static String alertText() throws Exception {
        TimedAlert alert = (TimedAlert) Phone.waitFor(TimedAlert.class);
        // An empty part matches on the first read, so this returns the alert's text as soon as it
        // is shown.
        String text = Phone.waitForText(alert, "");
        Phone.press(alert, "Ok");
        return text.trim();
    }

    private boolean hasRosterItem(String jid) throws Exception {
        // Reads the relay's private rosters table by reflection: each login maps to a Vector of
        // String[] entries, with the jid first.
        Field f = RelayServer.class.getDeclaredField("rosters");
        f.setAccessible(true);
        Vector roster = (Vector) ((Hashtable) f.get(relay)).get("alice");
        for (int i = 0; i < roster.size(); i++)
            if (((String[]) roster.elementAt(i))[0].equals(jid))
                return true;
        return false;
    }
}
