package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import relay.RelayServer;

/** Job 5: own status and mood text (SettingsForm), as a contact of the relay sees them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {
    static RelayServer relay;
    static MainScreen main;
    static TestUser brian;

    @BeforeClass
    public static void start() throws Exception {
        // Port 4443 is the one TestUser connects to.
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
        main = Phone.startLicensed("alice", "alice123", 1);
        brian = new TestUser("brian", "brian123");
        Phone.press(main, "Connect");
        // Alice is taken as logged in once brian's received text ends with her presence carrying
        // status Strings.get(84).
        Phone.until("logged in", new Phone.Condition() { public boolean holds() { return brian.text().endsWith("<status>" + Strings.get(84) + "</status></presence>"); } });
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_aStatusWithAMoodTextReachesTheContacts() throws Exception {
        status("lunch", 2);
        brian.waitFor("<show>away</show><status>lunch</status></presence>");
        assertEquals("Away | No minutes | Home", Phone.title(main));
    }

    @Test
    public void b_offlineDisconnects() throws Exception {
        status("lunch", 6);
        // Going offline ends alice's session, and the relay then sends her contacts a presence of
        // type unavailable.
        Phone.until("unavailable", new Phone.Condition() { public boolean holds() { return brian.text().endsWith("type='unavailable'/>"); } });
        assertFalse(relay.isOnline("alice"));
        assertEquals("Offline | Home", Phone.title(main));
        assertTrue(Phone.has(main, "Connect"));
    }

    @Test
    public void c_aStatusChosenWhileOfflineConnectsWithIt() throws Exception {
        status("busy", 3);
        brian.waitFor("<show>dnd</show><status>busy</status></presence>");
        // Choosing a status while offline reconnects: connected is true and Connect is gone.
        assertTrue(SkypeClient.getInstance().connected);
        assertFalse(Phone.has(main, "Connect"));
        assertEquals("Do not disturb | No minutes | Home", Phone.title(main));
    }

    /** Chooses a status (1 online ... 6 offline) with a mood text in the status form and saves. */
    private static void status(String mood, int code) {
        Phone.press(main, "Set status");
        // Item 0 is the mood text field and item 1 the status choice, indexed from 0, so code 6
        // (offline) selects index 5.
        SettingsForm form = (SettingsForm) Phone.waitFor(SettingsForm.class);
        ((TextField) form.get(0)).setString(mood);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(code - 1, true);
        Phone.press(form, "Save");
        // Waits for the main screen so the next test does not act on the form.
        Phone.waitFor(MainScreen.class);
    }
}
