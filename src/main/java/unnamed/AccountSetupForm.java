/*
 * Edits the login, password and account type kept in the SettingsStore record for storeKey, and
 * decides which screen comes next after saving or leaving. The constructor builds the controls,
 * and loadAccount() then fills them and remembers the loaded values in savedLogin, savedPassword
 * and savedAccountType. save() checks the input and writes the record through storeAccount(). It
 * then compares the entered values with the remembered ones: if nothing changed, or the session
 * for storeKey is not connected, it moves on without reconnecting; otherwise it offers a
 * reconnect. Back compares the stored record with the fields and asks for confirmation only when
 * they differ.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AccountSetupForm extends Form
        implements CommandListener {
    private Command saveCommand,
            backCommand;
    private Command helpCommand;
    private Command showPasswordCommand,
            hidePasswordCommand;
    private TextField loginField,
            passwordField;
    private ChoiceGroup accountTypeGroup;
    private Displayable previousScreen = null;
    /**
     * Passed to SettingsStore.loadSettings/saveSettings and to the session's isConnected, so it
     * selects both the record and the connection; KeyEntryForm passes 'K'.
     */
    private char storeKey = (char) 0;
    /**
     * Values as loaded by loadAccount(), compared in save() to decide whether a reconnect is
     * offered; they can be null when the record lacks the key.
     */
    private String savedLogin = "",
            savedPassword = "";
    private int savedAccountType = 0;

    public AccountSetupForm(Displayable prevScreen, char storeKey) {
        super("Account Setup");
        this.removeCommand(IMLoader.getMainScreen().accountCommand);
        this.storeKey = storeKey;
        this.previousScreen = prevScreen;
        // Order matters: createControls() must run before addControls() and the addCommand calls,
        // which use its fields, and loadAccount() runs last because it writes into those fields.
        createControls();
        addControls();
        this.addCommand(saveCommand);
        this.addCommand(backCommand);
        this.addCommand(showPasswordCommand);
        this.setCommandListener(this);
        loadAccount();
    }

    private void save() {
        // Put the password field back into masked mode and reset the show/hide command pair before
        // leaving; the typed text is kept.
        hidePassword();
        final String login = loginField.getString();
        final String password = passwordField.getString();
        final int accountType = accountTypeGroup.getSelectedIndex();
        // loadAccount() copies null straight from a record that has no login or password, so these
        // guards keep the equals calls below from failing.
        if (savedLogin == null) {
            savedLogin = "";
        }
        if (savedPassword == null) {
            savedPassword = "";
        }
        // Compared trimmed, as storeAccount() stores them, so whitespace-only input is refused.
        if ((login.trim().equals("") || password.trim().equals(""))) {
            IMLoader.tryShowAlert("", Strings.get(104), null, AlertType.INFO, IMLoader.noTimeout, this);

        } else {
            storeAccount();
            // Nothing changed or not connected: no reconnect is needed
            if ((savedPassword.equals(password) &&
                    savedLogin.equals(login) &&
                    savedAccountType == accountType) ||
                    !IMLoader.getSession().isConnected(storeKey)) {
                // When stored setting 22 equals 1, the attention notice is skipped and the main
                // screen is shown directly.
                if (SettingsStore.loadInt(22) == 1) {
                    IMLoader.setScreen(IMLoader.getMainScreen());
                    return;
                }
                Form attentionForm = new Form("Attention");
                final Command okCommand = new Command("OK", Command.BACK, 1);
                attentionForm.addCommand(okCommand);
                attentionForm.setCommandListener(new CommandListener() {

                    public void commandAction(Command c, Displayable d) {
                        if (c == okCommand) {
                            // OK does not return to a screen here; control passes to
                            // Controller.proceed().
                            Controller.getInstance().proceed();
                        }
                    }
                });
                attentionForm.append(Strings.get(160) + Strings.get(161));
                IMLoader.setScreen(attentionForm);
            } else {
                // Yes reconnects by calling disconnect() and then connect(), in that order, and
                // then shows the main screen; Later only returns to the main screen and leaves the
                // current connection as it is.
                final Command yes = new Command("Yes", Command.BACK, 1),
                        later = new Command("Later", Command.ITEM, 1);
                Form questionForm = new Form("");
                questionForm.setCommandListener(new CommandListener() {

                    public void commandAction(Command c, Displayable d) {
                        if (c == yes) {
                            IMLoader.getMainScreen().disconnect();
                            IMLoader.getMainScreen().connect();
                            IMLoader.setScreen(IMLoader.getMainScreen());
                        } else if (c == later) {
                            IMLoader.setScreen(IMLoader.getMainScreen());
                        }
                    }
                });
                questionForm.addCommand(yes);
                questionForm.addCommand(later);
                questionForm.append("Please choose 'Yes' if you want to apply new settings now (IM+ for Skype will be reconnected)");
                IMLoader.setScreen(questionForm);
            }
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        String login;
        String password;
        if (command == saveCommand) {
            save();
            return;
        } else if (command == showPasswordCommand) {
            showPassword();
            return;
        } else if (command == hidePasswordCommand) {
            hidePassword();
            return;
        } else if (command == helpCommand) {
            final Form form = new Form(Strings.get(124));

            final Command okButton;
            okButton = new Command("OK", Command.ITEM, 1);
            final Command howToSaveButton = new Command("How to save", Command.ITEM, 2);
            form.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable d) {
                    if (c == okButton) {
                        IMLoader.setScreen(AccountSetupForm.this);
                    } else if (c == howToSaveButton) {
                        IMLoader.tryShowAlert("How to save", Strings.get(158), null, null, -2, form);
                    }
                }
            });
            IMLoader.tryShowAlert(Strings.get(124), Strings.get(157), null, null, -2, this);
            return;
        } else if (command == backCommand) {
            // Back compares against the record as it is now in the store, not against the saved*
            // fields, and an absent or empty record leaves at once without asking.
            Hashtable savedDetails = SettingsStore.loadSettings(storeKey);
            if (savedDetails == null || savedDetails.size() == 0) {
                IMLoader.setScreen(previousScreen);
                return;
            }
            String acctype = (String) savedDetails.get("acctype");
            login = (String) savedDetails.get("login");
            password = (String) savedDetails.get("password");
            final ConfirmForm confirmForm = new ConfirmForm("Attention", "Do you want to save settings?");
            confirmForm.setCommandListener(new CommandListener() {

                public void commandAction(Command command, Displayable displayable) {
                    // YES_COMMAND of the confirmation saves; any other command discards the edits
                    // by hiding the password and returning.
                    if (command == ConfirmForm.YES_COMMAND) {
                        save();
                    } else {
                        hidePassword();
                        IMLoader.setScreen(previousScreen);
                    }
                }
            });
            // A partial record, such as a location or mood text stored before any account, has no
            // account to compare against either, so it goes back as well.
            if (login == null || password == null || acctype == null) {
                IMLoader.setScreen(previousScreen);
                return;
            }
            // Unchanged settings go straight back, changed ones ask first
            if (acctype.equals(accountTypeGroup.getSelectedIndex() + "") &&
                    login.equals(loginField.getString()) &&
                    password.equals(passwordField.getString())) {
                hidePassword();
                IMLoader.setScreen(previousScreen);
                return;
            } else {
                IMLoader.setScreen(confirmForm);
            }

            return;
        }
    }

    private void showPassword() {
        // The text is read before setConstraints and written back after it, so it survives the
        // mode switch; only one of the show/hide commands is offered at a time.
        final String pass = passwordField.getString();
        passwordField.setConstraints(TextField.ANY);
        this.addCommand(hidePasswordCommand);
        this.removeCommand(showPasswordCommand);
        passwordField.setString(pass);
    }

    private void hidePassword() {
        final String pass = passwordField.getString();
        // A new TextField replaces the item at index 1 instead of having its constraints changed.
        // Index 1 is the password slot only because addControls() appends login, password and type
        // in that order, so changing that order breaks this.
        passwordField = new TextField(Strings.get(26), "", 128, TextField.PASSWORD);
        set(1, passwordField);
        this.addCommand(showPasswordCommand);
        this.removeCommand(hidePasswordCommand);
        passwordField.setString(pass);
    }

    private void storeAccount() {
        Hashtable toStore = new Hashtable();
        // Both values are trimmed before storing, e.g. "  name " becomes "name".
        String username = loginField.getString().trim();
        String password = passwordField.getString().trim();
        // The active country and phone from LocationList are stored in the same record as the
        // account.
        String country = LocationList.getInstance().getActiveCountry();
        String phone = LocationList.getInstance().getActivePhone();
        int acctype = accountTypeGroup.getSelectedIndex();
        // Strip line breaks
        while (username.indexOf('\n') != -1) {
            username = username.substring(0, username.indexOf('\n')) +
                    username.substring(username.indexOf('\n') + 1);
        }
        while (password.indexOf('\n') != -1) {
            password = password.substring(0, password.indexOf('\n')) +
                    password.substring(password.indexOf('\n') + 1);
        }

        toStore.put("login", username.trim());
        toStore.put("password", password);
        toStore.put("ccode", country);
        toStore.put("phone", phone);
        // Stored as a decimal string; loadAccount() parses it back with parseInt, and the Back
        // check compares it as a string.
        toStore.put("acctype", acctype + "");

        SettingsStore.saveSettings(storeKey, toStore);
    }

    private void loadAccount() {
        String login,
                password;
        int accType = 0;
        Hashtable kkk = SettingsStore.loadSettings(storeKey);
        login = (String) kkk.get("login");
        password = (String) kkk.get("password");
        try {
            // A missing or non-numeric acctype makes parseInt throw (null gives
            // NumberFormatException too), and the type falls back to index 0, the first entry.
            accType = Integer.parseInt((String) kkk.get("acctype"));
        } catch (Exception ex) {
            accType = 0;
        }
        savedLogin = login;
        savedPassword = password;
        savedAccountType = accType;
        // The fields show "" for a missing value while savedLogin and savedPassword keep null;
        // save() deals with that null.
        loginField.setString(login == null ? "" : login);
        passwordField.setString(password == null ? "" : password);
        accountTypeGroup.setSelectedIndex(accType, true);
    }

    private void createControls() {
        saveCommand = new Command(Strings.get(24), Command.OK, 1);
        backCommand = new Command(Strings.get(32), Command.BACK, 2);
        loginField = new TextField(Strings.get(25), "", 128, TextField.ANY);
        passwordField = new TextField(Strings.get(26), "", 128, TextField.PASSWORD);
        accountTypeGroup = new ChoiceGroup(Strings.get(100), Choice.POPUP);
        showPasswordCommand = new Command("Show password", Command.ITEM, 1);
        hidePasswordCommand = new Command("Hide password", Command.ITEM, 1);
        helpCommand = new Command("Help", Command.HELP, 1);
        // The stored acctype is the position in this list, so inserting or reordering entries
        // changes what already saved records mean.
        accountTypeGroup.append(Strings.get(101), null);
        accountTypeGroup.append(Strings.get(102), null);
        accountTypeGroup.append("Skype Pro Argentina", null);
        accountTypeGroup.append("Skype Pro Australia", null);
        accountTypeGroup.append("Skype Pro Austria", null);
        accountTypeGroup.append("Skype Pro Belgium", null);
        accountTypeGroup.append("Skype Pro Denmark", null);
        accountTypeGroup.append("Skype Pro Estonia", null);
        accountTypeGroup.append("Skype Pro Finland", null);
        accountTypeGroup.append("Skype Pro France", null);
        accountTypeGroup.append("Skype Pro Germany", null);
        accountTypeGroup.append("Skype Pro Greece", null);
        accountTypeGroup.append("Skype Pro Guam", null);
        accountTypeGroup.append("Skype Pro Hong Kong", null);
        accountTypeGroup.append("Skype Pro Hungary", null);
        accountTypeGroup.append("Skype Pro Ireland", null);
        accountTypeGroup.append("Skype Pro Israel", null);
        accountTypeGroup.append("Skype Pro Italy", null);
        accountTypeGroup.append("Skype Pro Luxembourg", null);
        accountTypeGroup.append("Skype Pro Mexico", null);
        accountTypeGroup.append("Skype Pro Netherlands", null);
        accountTypeGroup.append("Skype Pro Norway", null);
        accountTypeGroup.append("Skype Pro Portugal", null);
        accountTypeGroup.append("Skype Pro Puerto Rico", null);
        accountTypeGroup.append("Skype Pro Singapore", null);
        accountTypeGroup.append("Skype Pro Spain", null);
        accountTypeGroup.append("Skype Pro Sweden", null);
        accountTypeGroup.append("Skype Pro Taiwan", null);
        accountTypeGroup.append("Skype Pro United Kingdom", null);
        // Index 0 is selected until loadAccount() applies the stored type.
        accountTypeGroup.setSelectedIndex(0, true);
    }

    private void addControls() {
        this.append(loginField);
        this.append(passwordField);
        this.append(accountTypeGroup);
    }
}
