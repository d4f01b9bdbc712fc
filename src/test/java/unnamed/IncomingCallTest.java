/*
 * Checks what happens when the relay pushes a caller ID to alice. On account type 1, a ConfirmForm
 * lists her locations, and after about ten seconds the selected one is called. On account type 0,
 * a missed-call form appears and can open a chat. connect builds the state both tests share: a
 * licensed alice with Home and Office locations, connected to the relay. Name ordering runs b
 * last, because b changes the stored account type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import relay.RelayServer;

/** Job 10: an incoming call is forwarded to a location, or missed on a standard account. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IncomingCallTest {
    static RelayServer relay;
    static MainScreen main;

    @BeforeClass
    public static void connect() throws Exception {
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
        Phone.boot();
        Phone.license();
        Phone.account("alice", "alice123", 1);
        // Office is the second location, stored as name, code index and number.
        SettingsStore.addLocation(new String[] { "Office", "" + Config.indexOfCode("+44"), "2070001111" });
        Phone.start();
        Phone.press(Phone.waitFor(TimedAlert.class), "Ok");
        main = (MainScreen) Phone.waitFor(MainScreen.class);
        // Waits until the roster holds three contacts.
        Phone.connect(main, 3);
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_theSelectedLocationIsTakenAfterTenSeconds() throws Exception {
        relay.sendCallerId("alice", "+15559999");
        Form confirm = (Form) Phone.waitFor(ConfirmForm.class, Strings.get(146));
        assertTrue(((StringItem) confirm.get(0)).getText().indexOf("+15559999") != -1);
        ChoiceGroup locations = (ChoiceGroup) confirm.get(1);
        // Home, the first location, is preselected, and the test switches to Office.
        assertEquals(0, locations.getSelectedIndex());
        locations.setSelectedIndex(1, true);
        // After 9 s no call has been placed yet.
        Phone.sleep(9000);
        assertNull(relay.lastCall("alice"));
        Phone.waitForText(MainScreen.alert, "connecting '+15559999' with '+442070001111(Office)'");
        // The call goes to the chosen location's code plus number: "+44" + "2070001111".
        assertEquals("+442070001111", relay.lastCall("alice"));
        Phone.press(MainScreen.alert, "Cancel");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void b_aStandardAccountWithoutSubscriptionGetsTheMissedCallFormAndCanChat() throws Exception {
        // Changes the stored account type to 0 before the next call arrives, so the call is
        // handled as on a standard account.
        java.util.Hashtable h = SettingsStore.loadSettings('K');
        h.put("acctype", "0");
        SettingsStore.saveSettings('K', h);
        relay.sendCallerId("alice", "brian");
        Form missed = (Form) Phone.waitFor(Form.class, Strings.get(114));
        assertTrue(((StringItem) missed.get(0)).getText().startsWith("You have a missed call from brian"));
        Phone.press(missed, Strings.get(12));
        ChatScreen chat = (ChatScreen) Phone.waitFor(ChatScreen.class);
        assertEquals("brian", chat.contact.nick);
    }
}
