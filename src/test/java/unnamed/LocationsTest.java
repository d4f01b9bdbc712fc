/*
 * Drives the locations list opened from a licensed alice's main screen, where Home is active at
 * start. Test a creates Office, edits its number, activates it and checks what is stored. Test b
 * relies on that state, which name ordering guarantees, to check the remove and activate rules.
 * open runs once and sets up the shared list and main screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 11: the locations, their editor and the rules for removing and activating them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationsTest {
    static MainScreen main;
    static LocationList list;

    @BeforeClass
    public static void open() throws Exception {
        main = Phone.startLicensed("alice", "alice123", 1);
        Phone.press(main, "Locations");
        list = (LocationList) Phone.waitFor(LocationList.class);
    }

    @Test
    public void a_createEditActivateAndHelpAreKeptInTheRecords() throws Exception {
        assertEquals("Home / Active", list.getString(0));
        Phone.press(list, "Create");
        // The same Controller object serves both New location and Edit location, which is why the
        // edit step below reads fields from this reference.
        Controller editor = (Controller) Phone.waitFor(Controller.class, "New location");
        ((TextField) editor.get(0)).setString("Office");
        ((ChoiceGroup) editor.get(1)).setSelectedIndex(Config.indexOfCode("+44"), true);
        ((TextField) editor.get(2)).setString("2070001111");
        Phone.press(editor, "Save");
        Phone.waitFor(LocationList.class);
        assertEquals("Office", list.getString(1));

        list.setSelectedIndex(1, true);
        Phone.press(list, "Edit");
        Phone.waitFor(Controller.class, "Edit location");
        assertEquals("Office", ((TextField) editor.get(0)).getString());
        ((TextField) editor.get(2)).setString("2070002222");
        Phone.press(editor, "Save");
        Phone.waitFor(LocationList.class);

        // Activates the row still selected, Office at index 1.
        Phone.press(list, "Activate");
        assertEquals("Home", list.getString(0));
        assertEquals("Office / Active", list.getString(1));
        // Activating a location updates the main screen's title and copies its code and number
        // into the account settings 'K'.
        assertEquals("Offline | Office", Phone.title(main));
        assertEquals("+44", SettingsStore.loadSettings('K').get("ccode"));
        assertEquals("2070002222", SettingsStore.loadSettings('K').get("phone"));

        Phone.press(list, "Help");
        Phone.waitForText((TimedAlert) Phone.waitFor(TimedAlert.class), "Examples of locations");
        Phone.press("Ok");

        // what the next start reads: record 20 the locations, 21 the active one, 22 "a location exists"
        Vector stored = SettingsStore.getLocations();
        assertEquals(2, stored.size());
        String[] office = (String[]) stored.elementAt(1);
        // A stored location is a String[] of name, code index and number.
        assertEquals("Office;" + Config.indexOfCode("+44") + ";2070002222", office[0] + ";" + office[1] + ";" + office[2]);
        assertEquals(1, SettingsStore.loadInt(21));
        assertEquals(1, SettingsStore.loadInt(22));
    }

    /** The active location cannot be removed or activated again; removing one before it moves it down. */
    @Test
    public void b_removeAndActivateIndexRules() throws Exception {
        Phone.waitFor(LocationList.class);
        // Office is active at index 1, so both Remove and Activate are refused with an alert, and
        // the list keeps its two entries.
        list.setSelectedIndex(1, true);
        Phone.press(list, "Remove");
        Phone.waitForText((TimedAlert) Phone.waitFor(TimedAlert.class), "You can not delete active location");
        Phone.press("Ok");
        Phone.waitFor(LocationList.class);
        Phone.press(list, "Activate");
        Phone.waitForText((TimedAlert) Phone.waitFor(TimedAlert.class), "This location is already active");
        Phone.press("Ok");
        assertEquals(2, list.size());

        Phone.waitFor(LocationList.class);
        list.setSelectedIndex(0, true);
        Phone.press(list, "Remove");
        // Removing Home at index 0 shifts Office up, so the active index and record 21 both become
        // 0.
        assertEquals(1, list.size());
        assertEquals("Office / Active", list.getString(0));
        assertEquals(0, list.activeIndex);
        assertEquals(0, SettingsStore.loadInt(21));
        assertEquals(1, SettingsStore.getLocations().size());
        assertEquals("Office", ((String[]) SettingsStore.getLocations().elementAt(0))[0]);
        // The location choices held by Config are updated as well.
        assertEquals("Office", Config.getInstance().locationGroup.getString(0));
        assertEquals("Offline | Office", Phone.title(main));
    }
}
