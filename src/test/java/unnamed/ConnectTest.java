/*
 * Tests connecting and disconnecting against a relay, with alice in the program and brian as a
 * relay user whose incoming stream shows alice's presence. The tests run in name order and each
 * starts from the state the previous one left: connected, disconnected, reconnected after a
 * dropped and then a closed connection, redirected, refused logins, a second login elsewhere, and
 * a write that fails. Phone.until polls the conditions given as anonymous Condition classes;
 * loggedIn() and disconnect() wait on brian's text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import core.IMLoader;
import relay.RelayServer;

/** Job 3: Connect, log in, Disconnect, and the connection's error paths, against the relay stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectTest {
    static RelayServer relay;
    static MainScreen main;
    static TestUser brian; // alice's contact: sees her come online and go

    @BeforeClass
    public static void start() throws Exception {
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
        main = Phone.startLicensed("alice", "alice123", 1);
        brian = new TestUser("brian", "brian123");
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_connectShowsTheTickerLogsInAndSwitchesTheCommands() throws Exception {
        // The ticker and the Disconnect command appear as soon as Connect is pressed, before the
        // login completes.
        Phone.press(main, "Connect");
        assertNotNull("connecting ticker", main.overlay);
        assertTrue(Phone.has(main, "Disconnect"));
        loggedIn();
        assertNull(main.overlay);
        assertFalse(Phone.has(main, "Connect"));
        assertTrue(Phone.has(main, "Set status"));
        assertEquals("Online | No minutes | Home", Phone.title(main));
        // Three items are in the cache once the roster has arrived.
        assertEquals(3, ItemCache.getInstance().size());
    }

    @Test
    public void b_disconnectSendsUnavailableClearsTheListAndOffersConnect() throws Exception {
        disconnect();
        assertFalse(relay.isOnline("alice"));
        // The list and the cache may clear after the disconnect is sent, so both are polled.
        Phone.until("list cleared", new Phone.Condition() { public boolean holds() { return main.count == 0 && ItemCache.getInstance().isEmpty(); } });
        assertTrue(Phone.has(main, "Connect"));
        assertFalse(Phone.has(main, "Disconnect"));
        assertEquals("Offline | Home", Phone.title(main));
    }

    @Test
    public void c_aLostConnectionReconnectsToTheNextHost() throws Exception {
        Phone.press(main, "Connect");
        loggedIn();
        // Remembers the host in use so the reconnect can be checked against the next one in
        // IMLoader.hosts.
        int host = hostIndex();
        relay.drop("alice");
        Phone.until("connection lost", new Phone.Condition() { public boolean holds() { return !SkypeClient.getInstance().connected; } });
        loggedIn();
        // Hosts are tried in a ring: with the last index in use, the next is index 0.
        assertEquals((host + 1) % IMLoader.hosts.length, hostIndex());
        assertEquals("Online | No minutes | Home", Phone.title(main));
    }

    @Test
    public void c_anOrderlyCloseByTheRelayIsNoticedAtOnceAndReconnects() throws Exception {
        int host = hostIndex();
        // Unlike drop, close ends alice's connection in an orderly way; the program still moves on
        // to the next host.
        relay.close("alice");
        Phone.until("connection lost", new Phone.Condition() { public boolean holds() { return !SkypeClient.getInstance().connected; } });
        loggedIn();
        assertEquals((host + 1) % IMLoader.hosts.length, hostIndex());
    }

    @Test
    public void d_aStreamRedirectConnectsToTheNamedHost() throws Exception {
        disconnect();
        // Picks the host three places ahead, wrapping around the end of the list.
        String target = IMLoader.hosts[(hostIndex() + 3) % IMLoader.hosts.length];
        relay.redirect = target;
        Phone.press(main, "Connect");
        // Waits for the relay's redirect field to read null again before checking the login.
        Phone.until("redirected", new Phone.Condition() { public boolean holds() { return relay.redirect == null; } });
        loggedIn();
        assertEquals(target, IMLoader.hosts[hostIndex()]);
    }

    @Test
    public void e_aWrongPasswordShowsTheLoginErrorAndOffersConnectAgain() throws Exception {
        disconnect();
        loginFails("alice", "wrong");
        // a name shorter than the four characters the password key takes is refused the same way
        loginFails("bob", "bob123");
        // The right account is restored so f_ can connect.
        account("alice", "alice123");
    }

    private static void loginFails(String login, String password) {
        account(login, password);
        Phone.press(main, "Connect");
        Form error = (Form) Phone.waitFor(Form.class);
        // The error form's first item holds the login error message.
        assertEquals(SkypeConnection.loginErrorMessage, ((StringItem) error.get(0)).getText());
        assertFalse(relay.isOnline("alice"));
        Phone.press(error, "OK");
        Phone.waitFor(MainScreen.class);
        assertTrue(Phone.has(main, "Connect"));
        assertFalse(Phone.has(main, "Disconnect"));
        assertNull(main.overlay);
    }

    @Test
    public void f_aSecondLoginEndsTheFirstWithTheAuthError() throws Exception {
        Phone.press(main, "Connect");
        loggedIn();
        // Logging alice in a second time from a relay user brings the login-elsewhere alert to the
        // program and leaves it disconnected.
        TestUser other = new TestUser("alice", "alice123");
        TimedAlert alert = (TimedAlert) Phone.waitFor(TimedAlert.class);
        Phone.waitForText(alert, SkypeClient.loginElsewhereMessage);
        assertFalse(SkypeClient.getInstance().connected);
        other.close();
    }

    /**
     * The timeout fails the test if the flush keeps retrying instead of throwing.
     */
    @Test(timeout = 10000)
    public void g_aQueuedWriteThatCannotBeWrittenEndsTheFlush() throws Exception {
        SkypeClient client = SkypeClient.getInstance();
        // Every byte written to this stream throws, so any write of the queued text fails.
        SkypeClient.setOutput(client, new DataOutputStream(new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("closed"); }
        }));
        SkypeClient.getPendingWrites(client).addElement("<presence/>");
        try {
            SkypeClient.flushQueue(client);
            fail("flushed");
        } catch (IOException expected) {
        }
        // The queue is emptied so the failed write does not stay behind.
        SkypeClient.getPendingWrites(client).removeAllElements();
    }

    /** Logged in, the roster read and the presence sent: brian's last news is alice's presence. */
    private static void loggedIn() {
        // Waits for both the connected flag and brian's text ending with alice's presence status,
        // string 84.
        Phone.until("logged in", new Phone.Condition() { public boolean holds() { return SkypeClient.getInstance().connected
                && brian.text().endsWith("<status>" + Strings.get(84) + "</status></presence>"); } });
    }

    private static void disconnect() {
        Phone.press(main, "Disconnect");
        Phone.until("unavailable", new Phone.Condition() { public boolean holds() { return brian.text().endsWith("type='unavailable'/>"); } });
    }

    private static int hostIndex() {
        // Index of the connection's current host in IMLoader.hosts; -1 if it is not there.
        return Arrays.asList(IMLoader.hosts).indexOf(((TcpPoster) SkypeClient.getConnection(SkypeClient.getInstance())).host);
    }

    private static void account(String login, String password) {
        // The whole 'K' settings set is loaded, updated and saved back.
        Hashtable account = SettingsStore.loadSettings('K');
        account.put("login", login);
        account.put("password", password);
        SettingsStore.saveSettings('K', account);
    }
}
