package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import relay.RelayServer;

public class ConnectTest {
    static RelayServer relay;

    @BeforeClass
    public static void startRelay() throws Exception {
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void connectShowsTheRosterAndContactsComeOnline() throws Exception {
        MainScreen main = Phone.startLicensed("alice", "alice123", 1);
        Phone.press(main, Strings.get(18));
        for (int i = 0; i < 100 && !relay.isOnline("alice"); i++)
            Phone.sleep(100);
        assertTrue(relay.isOnline("alice"));
        for (int i = 0; i < 100 && ItemCache.getInstance().size() < 3; i++)
            Phone.sleep(100);
        assertEquals(3, ItemCache.getInstance().size());
        TestUser brian = new TestUser("brian", "brian123");
        brian.presence("away", "lunch");
        brian.waitFor("from='alice@skype.localhost'");
        Contact2 c = ItemCache.getInstance().getItem(Contact2.buildKey('K', "brian@skype.localhost"));
        for (int i = 0; i < 100 && c.status != 2; i++)
            Phone.sleep(100);
        assertEquals(2, c.status);
        assertEquals("lunch", c.info);
        System.out.println("TITLE " + Phone.title(main));
    }
}
