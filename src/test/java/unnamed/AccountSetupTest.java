/*
 * Drives the account setup form through the phone harness: an empty user name is refused with an
 * alert, the password survives show/hide toggling, and leaving after an unsaved edit asks first
 * and keeps the last saved login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Account setup after an accepted notice: its alert, password toggle and unsaved-changes question. */
public class AccountSetupTest {

    @Test
    public void setupRejectsEmptyFieldsKeepsThePasswordAndAsksBeforeDroppingChanges() throws Exception {
        Phone.boot();
        SettingsStore.initRecords();
        SettingsStore.saveInt(1, 9);
        SettingsStore.getInstance().setPsm('K', "at work"); // a mood text, but no account yet
        Phone.start();
        // Back on the first setup form goes to the main screen; Connect there, with no account
        // saved, opens setup again.
        Phone.press(Phone.waitFor(AccountSetupForm.class), Strings.get(32));
        Phone.press(Phone.waitFor(MainScreen.class), Strings.get(18));
        AccountSetupForm setup = (AccountSetupForm) Phone.waitFor(AccountSetupForm.class);

        ((TextField) setup.get(1)).setString("alice123");
        // Saving with only a password raises an alert, after which the same form returns.
        Phone.press(setup, Strings.get(24));
        Phone.press(Phone.waitFor(TimedAlert.class), "Ok");
        assertTrue(Phone.waitFor(AccountSetupForm.class) == setup);
        // The one stored entry is the mood text from setPsm, so the refused save added nothing.
        assertEquals(1, SettingsStore.loadSettings('K').size());

        // The toggle changes only the field's constraints; the typed password is kept.
        Phone.press(setup, "Show password");
        assertEquals(TextField.ANY, ((TextField) setup.get(1)).getConstraints());
        Phone.press(setup, "Hide password");
        assertEquals(TextField.PASSWORD, ((TextField) setup.get(1)).getConstraints());
        assertEquals("alice123", ((TextField) setup.get(1)).getString());

        ((TextField) setup.get(0)).setString("alice");
        Phone.press(setup, Strings.get(24));
        // A valid save shows the form titled with text 114.
        Phone.waitFor(Form.class, "Attention");
        ((TextField) setup.get(0)).setString("brian");
        // Editing the name and leaving without saving asks for confirmation; No drops the edit, so
        // the stored login is still alice.
        Phone.press(setup, Strings.get(32));
        Phone.press(Phone.waitFor(ConfirmForm.class), Strings.get(50));
        Phone.waitFor(MainScreen.class);
        assertEquals("alice", SettingsStore.loadSettings('K').get("login"));
        // with no location yet, a local number has no country to take
        assertFalse(SkypeOutForm.getInstance().setNumber("0301234567"));
    }
}
