package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class ConfirmForm extends Form {
    public final static Command BACK_COMMAND = new Command(Strings
            .get(9), Command.OK, 1);

    public final static Command CANCEL_COMMAND = new Command(Strings
            .get(50), Command.BACK, 2);

    public ConfirmForm(String title, String message) {
        super(title);

        append(message);
        addCommand(BACK_COMMAND);
        addCommand(CANCEL_COMMAND);
    }
}
