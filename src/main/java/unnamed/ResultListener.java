/*
 * Receives the outcome of registration for one license code. Success goes to AppLauncher.launch,
 * either directly or after saving the code as the remembered login. Errors go to
 * AppLauncher.showError unless RegistrationClient's network error flag is set. A trial reminder
 * form is shown at most once per waiting period chosen by the interval type.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class ResultListener {

    private final String code;

    public ResultListener(String licenseCode) {
        this.code = licenseCode;
    }

    public final void onContinue() {
        AppLauncher.launch();
    }

    public final void acceptAndLaunch() {
        SettingsStore.getInstance().saveLogin(this.code, true);
        AppLauncher.launch();
    }
    /**
     * Show reminder of buy the app
     *
     * @param expDate - the expiration date
     * @param interval - reminder interval type
     * @param link - Link to Buy the application
     */
    public final void showTrialReminder(String expDate, int interval, String link, String dt) {
        boolean showRegisterForm = false;
        // Slot 17 of the long settings holds when the reminder was last shown; interval 0 waits 5
        // days, 1 waits 2 days, 2 waits 1 day, and any other value never shows the form.
        long lastShowed = SettingsStore.loadLong(17);
        switch (interval) {
            case 0:
                if (System.currentTimeMillis() - lastShowed > (5 * 24 * 3600 * 1000)) {
                    showRegisterForm = true;
                }
                break;
            case 1:
                if (System.currentTimeMillis() - lastShowed > (2 * 24 * 3600 * 1000)) {
                    showRegisterForm = true;
                }
                break;
            case 2:
                if (System.currentTimeMillis() - lastShowed > (24 * 3600 * 1000)) {
                    showRegisterForm = true;
                }
                break;
        }
        if (showRegisterForm) {
            // The time is saved before the form is built, so a call within the same period skips
            // the form whichever command the user picks.
            SettingsStore.saveLong(System.currentTimeMillis(), 17);
            Form w = new Form(Strings.get(163));
            final Command nextCmd = new Command(Strings.get(164), Command.OK, 1);
            final Command backCmd = new Command(Strings.get(8), Command.CANCEL, 2);
            w.append(Strings.get(165));
            final String link1 = link;
            w.append(new StringItem(Strings.get(166), expDate + "\n"));
            if (dt != null)
                w.append(new StringItem(Strings.get(167), dt + "\n"));
            // The screen showing now is kept so Back can return to it.
            final Displayable current = IMLoader.getDisplay().getCurrent();
            w.addCommand(nextCmd);
            w.addCommand(backCmd);
            w.setCommandListener(new CommandListener() {
                public final void commandAction(Command c, Displayable o) {
                    if (c == nextCmd) {
                        try {
                            // The buy command opens the link through platformRequest, ignores any
                            // failure, and then quits the application.
                            MIDlet midlet = (MIDlet) IMLoader.getInstance();
                            (midlet).platformRequest(link1);
                        } catch (Exception ex) {
                        }
                        IMLoader.getInstance().quit(false);
                    } else {
                        IMLoader.setScreen(current);
                    }
                }
            });
            IMLoader.setScreen(w);
        }
    }

    public final void reportRegistration(int errorCode, String errorMessage) {
        // While the static networkError flag is set no error dialog is shown.
        if (RegistrationClient.networkError) {
            return;
        }
        AppLauncher.showError("Registration:", errorCode, errorMessage);
    }
}
