/*
 * A form showing one message with the shared yes and no commands; callers attach their own
 * listener and compare the received command against these static instances.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class ConfirmForm extends Form {
    public final static Command YES_COMMAND = new Command(Strings
            .get(9), Command.OK, 1);

    public final static Command NO_COMMAND = new Command(Strings
            .get(50), Command.BACK, 2);

    public ConfirmForm(String title, String message) {
        super(title);

        append(message);
        addCommand(YES_COMMAND);
        addCommand(NO_COMMAND);
    }
}
