/*
 * Form that collects a name and a value for a new contact of the given kind and, on save, hands
 * them to the session's onContactAdd before returning to the main screen. The form is its own
 * command listener, so both fields and both commands are in place once the constructor ends.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AccountForm extends Form implements CommandListener {
	private TextField tfName = null;
	private TextField tfValue = new TextField(Strings.get(37), "", 50, TextField.ANY);

	/**
	 * Set again from the constructor argument, so this default only matters before construction
	 * finishes.
	 */
	public char kind = 'K';
	public Command saveCommand = new Command(Strings.get(52), Command.OK, 1);
	public Command cancelCommand = new Command(Strings.get(32), Command.BACK, 2);

	public AccountForm(String caption, char kind) {
		super(caption);

		this.kind = kind;

		tfName = new TextField(Strings.get(38), "", 50, TextField.ANY);

		this.append(tfName);
		this.append(tfValue);

		this.addCommand(saveCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			// An empty name blocks saving: a four-second info alert is shown over this form and no
			// contact is added.
			if (tfName.getString().equals("")) {
				IMLoader.tryShowAlert(Strings.get(1), Strings.get(82), null,
						AlertType.INFO, 4000, this);

				return;
			}

			// Only the name is checked, so the value may be an empty string here.
			IMLoader.getSession().onContactAdd(kind, tfName.getString(), tfValue.getString(), null);

			IMLoader.setScreen(IMLoader.getMainScreen());
		} else if (c == cancelCommand) {
			// Cancel returns to the main screen's add-contact list, while save goes to the main
			// screen itself.
			IMLoader.setScreen(IMLoader.getMainScreen().addContactList);
		}
	}
}
