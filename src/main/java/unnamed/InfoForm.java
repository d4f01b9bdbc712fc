/*
 * Shows a contact's details in a form that displays itself on construction; its back command
 * returns to the screen passed in.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InfoForm extends Form implements CommandListener {
	private Command backCommand = new Command(Strings.get(32),
			Command.BACK, 1);
	private Displayable previous = null;

	// вывести окно контакт инфо
	public InfoForm(Displayable previous, Contact2 contact) {
		super(Strings.get(36));
		this.previous = previous;
		String status = Contact2.getStatusText((int) contact.status);
		// Shows the id up to its first "@", so "user@host" gives "user"; the id must contain "@",
		// otherwise substring(0, -1) throws.
		this.append(new StringItem(Strings.get(38), 
				contact.id.substring(0, contact.id.indexOf("@")) + "\n"));
		this.append(new StringItem(Strings.get(37), contact.nick
				+ "\n"));
		this.append(new StringItem(Strings.get(39),
				status+"\n"));

		// The info row appears only when info is set.
		if (contact.info != null) 
			this.append(new StringItem(Strings.get(83),
					contact.info + "\n"));
		this.append(new StringItem(Strings.get(73),
				contact.group + "\n"));

		addCommand(backCommand);
		setCommandListener(this);
		show();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			IMLoader.setScreen(previous);
		}
	}
	private void show(){
		IMLoader.setScreen(this);
	}
}
