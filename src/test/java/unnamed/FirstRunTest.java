/*
 * Starts the MIDlet on empty record stores and walks the first run. Accepting the notice with
 * Strings.get(9) stores 1 in record 9 along with a trial start time. Account setup saves the login
 * under settings 'K' before an Attention form appears. Saving the first location in the editor
 * then reaches the main screen, with record 22 set to 1, one stored location, and the location's
 * number copied into the account's phone setting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 1 and 2: the first start, from the notice through account setup and the first location. */
public class FirstRunTest {

    @Test
    public void firstRunGoesFromNoticeThroughSetupAndLocationToTheMainScreen() throws Exception {
        Phone.boot();
        Phone.start();
        Phone.waitFor(Form.class, "Important!");
        Phone.press(Strings.get(9));
        assertEquals(1, SettingsStore.loadInt(9));
        assertTrue("trial start stored", SettingsStore.loadTimestamp() > 0);

        AccountSetupForm setup = (AccountSetupForm) Phone.waitFor(AccountSetupForm.class);
        ((TextField) setup.get(0)).setString("alice");
        ((TextField) setup.get(1)).setString("alice123");
        Phone.press(setup, Strings.get(24));
        Form attention = (Form) Phone.waitFor(Form.class, "Attention");
        assertEquals("alice", SettingsStore.loadSettings('K').get("login"));

        Phone.press(attention, "OK");
        Controller editor = (Controller) Phone.waitFor(Controller.class);
        ((TextField) editor.get(0)).setString("Home");
        ((TextField) editor.get(2)).setString("5550100");
        Phone.press(editor, "Save");
        MainScreen main = (MainScreen) Phone.waitFor(MainScreen.class);
        assertEquals(1, SettingsStore.loadInt(22));
        assertEquals(1, SettingsStore.getLocations().size());
        // The title reads Offline because this run never connects.
        assertEquals("Offline | Home", Phone.title(main));
        assertEquals("5550100", SettingsStore.loadSettings('K').get("phone"));
    }
}
