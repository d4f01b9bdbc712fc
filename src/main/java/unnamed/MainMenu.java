/*
 * Menu list whose first item opens the platform's default URL and whose other three items each
 * open a DetailForm with a fixed title and text. The constructor shows the menu at once, and Back
 * returns to the main screen. The inner DetailForm reuses the same Back command, and in that form
 * it returns to this menu instead.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {
	private Command backCommand = new Command(Strings.get(32), Command.BACK, 1);
	/**
	 * titles and texts are parallel arrays for list items 1 to 3; titles repeats the labels
	 * appended for those items.
	 */
	private final static String[] titles = { Strings.get(42),
			Strings.get(132), Strings.get(133), };

	private final static String[] texts = { Strings.get(43), Strings.get(134),
			Strings.get(135), };

	public MainMenu() {
		super(Strings.get(23), List.IMPLICIT);

		append(Strings.get(81), null);
		append(Strings.get(42), null);
		append(Strings.get(132), null);
		append(Strings.get(133), null);

		addCommand(backCommand);
		setCommandListener(this);
		IMLoader.setScreen(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			IMLoader.setScreen(IMLoader.getMainScreen());
		} else if (c == List.SELECT_COMMAND) {
			int index = getSelectedIndex();

			if (index < 0)
				return;

			if (index == 0) {
				try {
					// Any failure to open the URL is ignored and the menu stays shown.
					new Platform().openDefaultUrl();
				} catch (Exception ex) {
				}
			} else {
				// Item 0 is the home page on every platform level, so item 1 maps to titles[0].
				index--;

				// DetailForm shows itself from its own constructor, so nothing more is needed
				// here.
				new DetailForm(titles[index], texts[index]);
			}
		}
	}

	final class DetailForm extends Form implements CommandListener {
		public DetailForm(final String title, final String text) {
			super(title);

			append(text);
			addCommand(backCommand);
			setCommandListener(this);
			IMLoader.setScreen(this);
		}

		public final void commandAction(Command c, Displayable d) {
			if (c == backCommand)
				IMLoader.setScreen(MainMenu.this);
		}
	}
}
