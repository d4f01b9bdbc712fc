/*
 * An alert that carries the registration error code and quits the application when its OK command
 * is chosen; any other command does nothing.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ErrorAlert extends TimedAlert {
    private final int errorCode;

    public ErrorAlert(String title, String message, Image image, AlertType type, Displayable nextFormShow, int errorCode) {
        super(title, message, nextFormShow);
        this.errorCode = errorCode;
    }

    public final void commandAction(Command c, Displayable d) {
        // Compares by identity with the command held in TimedAlert's okCommand field.
        if (c == super.okCommand) {
            if (errorCode == 255) {
            }

            IMLoader.getInstance().quit(true);
        }
    }
}
