/*
 * Singleton screen where the user enters a registration key, shown together with help text and
 * contact lines. Submit lowercases the key and passes it to AppLauncher.register when it has 15
 * characters, all digits or lowercase latin letters, and shows an alert otherwise. Setup opens
 * AccountSetupForm for the 'K' record when SettingsStore has no credentials for it, and otherwise
 * registers with an empty key.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class KeyEntryForm extends Form
        implements CommandListener {

    private static KeyEntryForm instance_ = null;
    /**
     * Command type 1 is Command.SCREEN; 20 is its priority.
     */
    private Command submitCommand = new Command(Strings.get(33), 1, 20);
    public Command setupCommand;
    private Command exitCommand = new Command(Strings.get(10), Command.SCREEN, 100);
    /**
     * The field accepts up to 18 characters, but only exactly 15 pass the check on submit.
     */
    private TextField keyField = new TextField(null, "", 18, TextField.ANY);
    public boolean submitting;
    public String key;

    private KeyEntryForm() {
        super(Strings.get(162));
        append(Strings.get(34));
        append(keyField);
        append(Strings.get(44));
        instance_ = this;
        int priority = Command.BACK;

        // A platform name starting with "SE" gives the setup command the SCREEN type instead of
        // BACK; despite its name, the variable holds the command type, and 10 is the priority.
        if ((IMLoader.getInstance().platform != null) && (IMLoader.getInstance().platform.startsWith("SE"))) {
            priority = Command.SCREEN;
        }

        setupCommand = new Command(Strings.get(54), priority, 10);

        addCommand(exitCommand);

        addCommand(submitCommand);
        addCommand(setupCommand);
        append("\n\n");
        append("Home page: \n" + "www.messenger.example" + "\n");
        append("Support: \nhelp@messenger.example");
        // When the application property "KEY" is present, it pre-fills the field.
        String key = ((MIDlet) IMLoader.getInstance()).getAppProperty("KEY");
        if (key != null) {
            keyField.setString(key);
        }
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == submitCommand) {
            // submitting is set true here and false on setup, and is public for other code to
            // read.
            submitting = true;

            key = keyField.getString();

            // Lowercasing before the check lets upper-case input pass, e.g. "AB12CD34EF56GH7"
            // becomes "ab12cd34ef56gh7", which is valid.
            key = key.toLowerCase();

            if ((15 == key.length()) && (isValidKey(key))) {
                AppLauncher.register(key);
            } else {
                IMLoader.tryShowAlert(Strings.get(0), Strings.instance.format(35, String.valueOf(15)), null, AlertType.INFO, IMLoader.noTimeout, null);
            }
        } else if (command == setupCommand) {
            submitting = false;
            if (!SettingsStore.getInstance().hasCredentials('K')) {
                // The form passes itself as the previous screen, so leaving the setup form comes
                // back here.
                IMLoader.setScreen(new AccountSetupForm(this, 'K'));
            } else {
                AppLauncher.register("");
            }
        } else if (command == exitCommand) {
            IMLoader.getInstance().quit(true);
        }
    }

    // Accepts only digits and lowercase latin letters
    private static boolean isValidKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            if (((key.getBytes()[i] >= '0') && (key.getBytes()[i] <= '9')) || ((key.getBytes()[i] >= 'a') && (key.getBytes()[i] <= 'z'))) {
            } else {
                return false;
            }
        }
        return true;
    }

    public final static KeyEntryForm getInstance() {
        if (null == instance_) {
            instance_ = new KeyEntryForm();
        }
        return instance_;
    }
}
