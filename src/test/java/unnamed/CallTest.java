/*
 * Drives the calling screens end to end against a relay started on port 4443 from an accounts
 * file, with the program logged in as alice. JUnit runs the tests in name order and they share the
 * static relay and main screen, so later tests rely on earlier state: the number called in a_ is
 * the recent entry b_ reads, brian is offline in d1 because c_ closed him, and d1's "Desk"
 * location is picked by position. Each call is checked twice, by the alert text shown and by the
 * relay's record of alice's last call, whose first token is the caller's own number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import relay.RelayServer;

/** Job 9: calls from the call form, to contacts and conferences, the recent numbers, the unpaid alert. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallTest {
    /**
     * Shared by every test; started once in connect() and stopped in stopRelay().
     */
    static RelayServer relay;
    static MainScreen main;

    /**
     * The relay is started first so the program has something to connect to when it is started and
     * connected.
     */
    @BeforeClass
    public static void connect() throws Exception {
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
        main = Phone.startLicensed("alice", "alice123", 1);
        Phone.connect(main, 3);
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_callNumberSendsTheOwnNumberFirstShowsTheCallStatesAndCancelEndsIt() throws Exception {
        // Calling from the fresh form, with its number field as the form opens it, brings up a
        // timed alert with string 117, which is dismissed with Ok before the real call.
        Phone.press(main, Strings.get(87));
        Config form = (Config) Phone.waitFor(Config.class, Strings.get(87));
        assertEquals("Home", form.selectedLocation);
        Phone.press(form, "Call");
        Phone.waitForText((TimedAlert) Phone.waitFor(TimedAlert.class), Strings.get(117));
        Phone.press("Ok");

        // The country code and number are set separately; the call joins them with no space, so
        // "+44" and "2070001111" give "+442070001111".
        form.countryGroup.setSelectedIndex(Config.indexOfCode("+44"), true);
        form.numberField.setString("2070001111");
        Phone.press(form, "Call");
        // Polls up to 100 times 50 ms, about 5 s, for the call alert to become the current screen.
        for (int i = 0; i < 100 && Phone.screen() != MainScreen.alert; i++)
            Phone.sleep(50);
        assertSame(MainScreen.alert, Phone.screen());
        Phone.waitForText(MainScreen.alert, "connecting '+442070001111' with '+15550100(Home)'");
        // The relay records the caller's own number ("+15550100", the Home location) before the
        // number dialled.
        assertEquals("+15550100 +442070001111", relay.lastCall("alice"));
        Phone.waitForText(MainScreen.alert, "The conversation with '+442070001111' is in process");
        Phone.press(MainScreen.alert, "Cancel");
        assertSame(main, Phone.waitFor(MainScreen.class));
        // the relay answers the reject_call with "finished" at once, not after the 5 s call
        java.lang.reflect.Field ended = MainScreen.class.getDeclaredField("callEnded");
        ended.setAccessible(true);
        // Waits at most 40 times 50 ms, 2 s, which is shorter than the 5 s call, so callEnded
        // turning true here shows the end followed the cancel.
        for (int i = 0; i < 40 && !ended.getBoolean(main); i++)
            Phone.sleep(50);
        assertTrue(ended.getBoolean(main));
    }

    @Test
    public void b_aRecentNumberFillsTheForm() throws Exception {
        Phone.press(main, Strings.get(87));
        Config form = (Config) Phone.waitFor(Config.class, Strings.get(87));
        // Clears the form first so the fields filled afterwards can only come from the recent
        // entry.
        form.countryGroup.setSelectedIndex(Config.DEFAULT_COUNTRY, true);
        form.numberField.setString("");
        Phone.press(form, Strings.get(127));
        SelectionList recent = (SelectionList) Phone.waitFor(SelectionList.class);
        // The only entry so far is the number called in a_, stored with its code and number
        // separated by a space.
        assertEquals("+44 2070001111", recent.getString(0));
        Phone.fire(recent, List.SELECT_COMMAND);
        Phone.waitFor(Config.class, Strings.get(87));
        assertEquals("+44", Config.codes[form.countryGroup.getSelectedIndex()]);
        assertEquals("2070001111", form.numberField.getString());
        // String 14's command leaves the form so the main screen is showing for the next test.
        Phone.press(form, Strings.get(14));
    }

    @Test
    public void c_callAContactAndSendContactsGoThroughTheForwardForm() throws Exception {
        // Two relay users log in and announce presence so their contacts leave status 6; the loop
        // waits up to 100 times 100 ms, 10 s.
        TestUser brian = new TestUser("brian", "brian123");
        TestUser carol = new TestUser("carol", "carol123");
        brian.presence(null, null);
        carol.presence(null, null);
        for (int i = 0; i < 100 && (contact("brian").status == 6 || contact("carol").status == 6); i++)
            Phone.sleep(100);

        int at = 0;
        // Linear search for brian's row; the selection is set on main before SELECT is fired so
        // the command acts on that row.
        while (!main.getItem(at).equals("brian"))
            at++;
        main.setSelected(at);
        Phone.fire(main, List.SELECT_COMMAND);
        // An online contact first gets an untitled choice form; index 1 there leads to the forward
        // form for a call.
        Form choice = (Form) Phone.waitFor(Form.class, "");
        ((ChoiceGroup) choice.get(0)).setSelectedIndex(1, true);
        Phone.press(choice, "OK");
        ForwardForm form = (ForwardForm) Phone.waitFor(ForwardForm.class, Strings.get(129));
        assertEquals("brian", form.contactsItem.getLabel());
        Phone.press(form, "Call");
        Phone.waitForText(MainScreen.alert, "connecting 'brian' with '+15550100(Home)'");
        assertEquals("+15550100 brian", relay.lastCall("alice"));
        Phone.press(MainScreen.alert, "Cancel");

        // String 99 opens a picker over contacts and numbers; every entry not starting with "+" is
        // ticked, so only contacts stay selected.
        Phone.press(main, Strings.get(99));
        Form pick = (Form) Phone.waitFor(Form.class, Strings.get(99));
        ChoiceGroup group = (ChoiceGroup) pick.get(0);
        for (int i = 0; i < group.size(); i++)
            group.setSelectedIndex(i, !group.getString(i).startsWith("+"));
        Phone.press(pick, Strings.get(86));
        Phone.waitFor(ForwardForm.class);
        // The call is placed from the ForwardForm instance kept from the first call, and the
        // expected alert text is built from its label so the check holds for either order of the
        // two names.
        Phone.press(form, "Call");
        Phone.waitForText(MainScreen.alert, "connecting '" + form.contactsItem.getLabel() + "' with");
        String call = relay.lastCall("alice");
        // The relay may receive the two contacts in either order, so both are accepted.
        assertTrue(call, call.equals("+15550100 brian carol") || call.equals("+15550100 carol brian"));
        Phone.press(MainScreen.alert, "Cancel");
        // Closing both users leaves brian offline for d1.
        brian.close();
        carol.close();
    }

    @Test
    public void d_aNumberFromTheAddressBookFillsTheForm() throws Exception {
        // With the PIM version property set, pressing the call command first shows a ConfirmForm;
        // YES opens list string 112, the contacts read from the stub file.
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("pim.contacts", "stubs/pim/contacts.txt");
        try {
            Phone.press(main, Strings.get(87));
            Phone.fire(Phone.waitFor(ConfirmForm.class), ConfirmForm.YES_COMMAND);
            List contacts = (List) Phone.waitFor(List.class, Strings.get(112));
            // Index 1 is the second contact; its first number is "+441632960123".
            contacts.setSelectedIndex(1, true);
            Phone.fire(contacts, List.SELECT_COMMAND);
            List numbers = (List) Phone.waitFor(List.class, Strings.get(113));
            assertEquals("+441632960123", numbers.getString(0));
            Phone.fire(numbers, List.SELECT_COMMAND);
            // Picking the number puts its code "+44" into the country group and leaves
            // "1632960123" in the field.
            Config form = (Config) Phone.waitFor(Config.class, Strings.get(87));
            assertEquals("+44", Config.codes[form.countryGroup.getSelectedIndex()]);
            assertEquals("1632960123", form.numberField.getString());
            Phone.press(form, Strings.get(14));
        } finally {
            // Only the version property is cleared; with it gone, the call command opens the form
            // directly again, as d1 expects.
            System.clearProperty("microedition.pim.version");
        }
    }

    /** A location other than the active one, picked through the host's popup, places both kinds of call. */
    @Test
    public void d1_theLocationChosenInEachFormReachesTheCall() throws Exception {
        // A second location "Desk" is created with 3125550199 in field 2; the call shows it as
        // "+13125550199(Desk)".
        Phone.press(main, "Locations");
        Phone.press(Phone.waitFor(LocationList.class), "Create");
        Controller editor = (Controller) Phone.waitFor(Controller.class, "New location");
        ((javax.microedition.lcdui.TextField) editor.get(0)).setString("Desk");
        ((javax.microedition.lcdui.TextField) editor.get(2)).setString("3125550199");
        Phone.press(editor, "Save");
        Phone.press(Phone.waitFor(LocationList.class), Strings.get(14));

        Phone.press(main, Strings.get(87));
        Config form = (Config) Phone.waitFor(Config.class, Strings.get(87));
        form.countryGroup.setSelectedIndex(Config.indexOfCode("+44"), true);
        form.numberField.setString("2070001111");
        // The location is changed on the form itself, not made active, yet the relay records
        // Desk's number as the caller.
        chooseSecondLocation(form);
        Phone.press(form, "Call");
        Phone.waitForText(MainScreen.alert, "connecting '+442070001111' with '+13125550199(Desk)'");
        assertEquals("+13125550199 +442070001111", relay.lastCall("alice"));
        Phone.press(MainScreen.alert, "Cancel");

        int at = 0;
        while (!main.getItem(at).equals("brian"))
            at++;
        main.setSelected(at);
        Phone.fire(main, List.SELECT_COMMAND); // brian is offline now: straight to the call form
        ForwardForm forward = (ForwardForm) Phone.waitFor(ForwardForm.class, Strings.get(129));
        // ForwardForm is passed where a Config is expected, so the same popup helper serves both
        // forms.
        chooseSecondLocation(forward);
        Phone.press(forward, "Call");
        Phone.waitForText(MainScreen.alert, "connecting 'brian' with '+13125550199(Desk)'");
        assertEquals("+13125550199 brian", relay.lastCall("alice"));
        Phone.press(MainScreen.alert, "Cancel");
        Phone.waitFor(MainScreen.class);
    }

    /** Opens the location popup with the select key and picks its second entry, as the keypad does. */
    private static void chooseSecondLocation(Config form) {
        // Host keys go to whatever the host shows: FIRE opens the list titled "Location:", DOWN
        // moves to its second row, FIRE picks it and returns to the form.
        Phone.hostKey(javax.microedition.lcdui.Canvas.FIRE);
        Phone.waitFor(List.class, "Location:");
        Phone.hostKey(javax.microedition.lcdui.Canvas.DOWN);
        Phone.hostKey(javax.microedition.lcdui.Canvas.FIRE);
        // The same form instance comes back, and its location group now shows "Desk", the entry
        // created in d1.
        assertSame(form, Phone.waitFor(form.getClass()));
        assertEquals("Desk", form.locationGroup.getString(form.locationGroup.getSelectedIndex()));
    }

    /** A standard account (type 0) whose account message says "not subscribed" gets an alert, not a call. */
    @Test
    public void e_aStandardAccountWithoutSubscriptionCannotCall() throws Exception {
        // Settings set 'K' is loaded, changed and saved whole; acctype "0" makes the account
        // standard.
        java.util.Hashtable h = SettingsStore.loadSettings('K');
        h.put("acctype", "0");
        SettingsStore.saveSettings('K', h);
        Phone.waitFor(MainScreen.class);
        Phone.press(main, Strings.get(87));
        // Instead of the call form, a timed alert mentioning "no call minutes" is shown.
        Phone.waitForText((TimedAlert) Phone.waitFor(TimedAlert.class), "no call minutes");
    }

    /** Ten distinct numbers are kept, the oldest goes first, and the list and record 18 agree. */
    @Test
    public void g_theRecentListKeepsTenDistinctNumbers() throws Exception {
        // Works on the singletons directly, without opening the screens.
        SelectionList recent = SelectionList.getInstance();
        Config form = Config.getInstance();
        form.countryGroup.setSelectedIndex(Config.DEFAULT_COUNTRY, true);
        // Twelve numbers, "5550110" to "5550121", are added with the "+1 " prefix; that is two
        // more than ten, so the two oldest new ones and any entries left by earlier tests drop
        // out.
        for (int i = 0; i < 12; i++) {
            form.numberField.setString("55501" + (10 + i));
            recent.addEntry("+1 55501" + (10 + i), form.countryGroup, form.numberField);
        }
        // Adding "+1 5550121" again leaves the size at 10, so a duplicate is not stored twice.
        recent.addEntry("+1 5550121", form.countryGroup, form.numberField);
        assertEquals(10, recent.size());
        // Index 0 holds the oldest kept entry, "+1 5550112", and index 9 the newest.
        assertEquals("+1 5550112", recent.getString(0));
        assertEquals("+1 5550121", recent.getString(9));
        // The stored numbers come back in the same order as the list rows.
        String[] stored = SettingsStore.getRecentNumbers();
        assertEquals(10, stored.length);
        for (int i = 0; i < 10; i++)
            assertEquals(recent.getString(i), stored[i]);
        // Clearing the flag in memory and then rereading the settings shows historyEnabled is
        // persisted, not just held in the field.
        Config.historyEnabled = false;
        Config.initSettings();
        assertTrue("read back at start", Config.historyEnabled);
    }

    /**
     * Looks a contact up in the cache by the key built from account type 'K' and the login with
     * the same domain suffix as the other keys; c_ polls its status.
     */
    private static Contact2 contact(String login) {
        return ItemCache.getInstance().getItem(Contact2.buildKey('K', login + "@skype.localhost"));
    }
}
