/*
 * Tests the main list's grouping and status icons, with brian in the program and alice and carol
 * as relay users whose presence changes move his contacts. rows() turns the list into one line of
 * "text:status" pairs, reading each row's icon back to a status number or group arrow, so every
 * check compares a single string. The tests share the list and run in name order: the roster and
 * presence changes, collapsing and expanding the group, the Info form, then the selection staying
 * put.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import relay.RelayServer;

/** Job 4: the contact list, grouped, with status icons that follow the contacts' presence. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListTest {
    static RelayServer relay;
    static MainScreen main;
    static TestUser alice;

    @BeforeClass
    public static void start() throws Exception {
        relay = RelayServer.start(4443, "stubs/relay/accounts.txt");
        main = Phone.startLicensed("brian", "brian123", 1);
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @Test
    public void a_theRosterShowsGroupedAndPresenceMovesContactsAndIcons() throws Exception {
        Phone.press(main, "Connect");
        Phone.until("roster", new Phone.Condition() { public boolean holds() { return main.count == 3; } });
        // The group row shows the down arrow; both contacts are at status 6 before anyone logs in.
        assertEquals("Friends:v carol:6 alice:6", rows());
        alice = new TestUser("alice", "alice123");
        alice.presence("away", "lunch");
        // Going away puts alice at status 2, above carol at 6.
        Phone.until("alice away", new Phone.Condition() { public boolean holds() { return rows().equals("Friends:v alice:2 carol:6"); } });
        TestUser carol = new TestUser("carol", "carol123");
        carol.presence(null, null);
        // carol online at status 1 moves above alice; closing her puts her back at 6 below.
        Phone.until("carol online", new Phone.Condition() { public boolean holds() { return rows().equals("Friends:v carol:1 alice:2"); } });
        carol.close();
        Phone.until("carol offline", new Phone.Condition() { public boolean holds() { return rows().equals("Friends:v alice:2 carol:6"); } });
    }

    @Test
    public void b_aGroupCollapsesAndExpands() throws Exception {
        // The group row is selected, so Collapse and Expand act on it.
        assertEquals(0, main.selected);
        Phone.press(main, "Collapse");
        assertEquals("Friends:>", rows());
        Phone.press(main, "Expand");
        assertEquals("Friends:v alice:2 carol:6", rows());
    }

    @Test
    public void c_infoShowsTheContact() throws Exception {
        // Pressing and releasing DOWN moves the selection to alice's row.
        main.keyPressed(main.getKeyCode(Canvas.DOWN));
        main.keyReleased(main.getKeyCode(Canvas.DOWN));
        Phone.press(main, "Info");
        InfoForm info = (InfoForm) Phone.waitFor(InfoForm.class);
        // The Info form lists name, login, status, status text and group, each item ending with a
        // newline.
        String[] expected = { "alice", "alice", "Away", "lunch", "Friends" };
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i] + "\n", ((StringItem) info.get(i)).getText());
        Phone.press(info, "Back");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void d_theSelectionStaysOnItsContactWhenOneAboveMoves() throws Exception {
        // One more DOWN selects carol.
        Phone.key(main, Canvas.DOWN);
        assertEquals("carol", main.getItem(main.selected));
        alice.presence(null, null);
        Phone.until("alice online", new Phone.Condition() { public boolean holds() { return rows().equals("Friends:v alice:1 carol:6"); } });
        // alice's icon changes above carol, yet the selection still names carol.
        assertEquals("carol", main.getItem(main.selected));
    }

    /** The rows as "text:status", the status read back from the row's icon; locked as the list locks its changes. */
    private static String rows() {
        synchronized (main) {
            Image[] images;
            try {
                java.lang.reflect.Field f = ItemList.class.getDeclaredField("images");
                f.setAccessible(true);
                // images is private in ItemList, so it is read by reflection.
                images = (Image[]) f.get(main);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < main.count; i++) {
                // Group rows get "v" or ">" from their arrow; anything else starts as "?".
                String status = images[i] == ImageCache.getCachedImage("arrow_down") ? "v"
                        : images[i] == ImageCache.getCachedImage("arrow_right") ? ">" : "?";
                // Status icons 1 to 10 override that mark; an icon matching none of them stays
                // "?".
                for (byte s = 1; s <= 10; s++)
                    if (images[i] == ImageCache.getStatusIcon('K', s))
                        status = "" + s;
                sb.append(i == 0 ? "" : " ").append(main.getItem(i)).append(':').append(status);
            }
            return sb.toString();
        }
    }
}
