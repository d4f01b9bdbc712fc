/*
 * Lets the user choose a status level and a personal message for one account slot, then applies
 * them through the session. Depending on the slot's connection state, saving connects, changes
 * status or disconnects. The constructor displays the form itself, and both commands return to the
 * screen passed in.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
    private Command saveCommand = new Command(Strings.get(41),
            Command.OK, 1);

    private Command cancelCommand = new Command(Strings
            .get(32), Command.BACK, 2);

    private Displayable returnScreen = null;

    private char slot;

    private ChoiceGroup levelChoice = null;

    private TextField valueField = null;

    public SettingsForm(Displayable returnScreen, char slot) {
        super(Strings.get(40));
        this.slot = slot;

        this.returnScreen = returnScreen;

        this.levelChoice = new ChoiceGroup(Strings
                .get(39), ChoiceGroup.EXCLUSIVE);
        // Prefilled with the message stored for this slot, and limited to 50 characters.
        this.valueField = new TextField(Strings
                .get(83),
                SettingsStore.getInstance().getPsm(slot), 50,
                TextField.ANY);

        byte myLevel = IMLoader.getSession().getStatusCode();

        // Choice indices 0 to 5 hold status codes 1 to 6, so the current code n selects index n -
        // 1. A code outside 1 to 6 makes setSelectedIndex throw.
        for (int i = 1; i <= 6; i++) {
            levelChoice.append(Contact2.getStatusText(i),
                    ImageCache.getStatusIcon(slot, (byte) i));
        }
        levelChoice.setSelectedIndex(myLevel - 1, true);

        append(valueField);
        append(levelChoice);

        addCommand(saveCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

        // Creating the form is enough to put it on screen.
        show();
    }

    public final void commandAction(Command cmd, Displayable arg1) {
        // The list select command is treated the same as save.
        if (cmd == saveCommand || cmd == List.SELECT_COMMAND) {
            // Converts the index back to a code; for example, index 5 gives status 6, the level
            // this method treats as disconnecting.
            byte status = (byte) (levelChoice.getSelectedIndex() + 1);

            // While disconnected, any status other than 6 connects with that status and message
            // and stores the message. Choosing 6 only returns.
            if (!IMLoader.getSession().isConnected(slot)) {
                if (status != 6) {
                    String moodText = valueField.getString().trim();
                    IMLoader.getSession().onConnectWithCode(slot,
                            status, moodText);

                    // store PSM
                    SettingsStore.getInstance().setPsm(
                            slot, moodText);
                    IMLoader.getMainScreen().showDisconnectCommand();
                }
            } else {
                if (status == 6) {
                    IMLoader.getSession().onDisconnect(slot);
                } else if (!valueField.getString().equals("")) {
                    String moodText = valueField.getString().trim();
                    IMLoader.getSession().onStatusChangeWithText(slot,
                            status, moodText);

                    // store PSM
                    SettingsStore.getInstance().setPsm(
                            slot, moodText);
                } else {
                    IMLoader.getSession().onStatusChange(slot,
                            status);
                }
            }

            // Return from whence we came
            IMLoader.setScreen(returnScreen);

            // The main screen title is refreshed after switching back.
            IMLoader.getMainScreen().updateTitle();
        } else if (cmd == cancelCommand) {
            IMLoader.setScreen(returnScreen);
        }
    }

    private void show() {
        IMLoader.setScreen(this);
    }
}
