/*
 * Text box of up to 300 characters for composing a message to the chat's contact, preloaded with
 * the contact's saved draft. Send adds and sends non-empty text; back keeps the text as the draft.
 * Both return to the chat screen.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageInputBox extends TextBox implements CommandListener {
	private Command sendCommand = null;

	private Command backCommand = new Command(Strings.get(14), Command.BACK,
			20);
	private ChatScreen controller;

	public MessageInputBox(ChatScreen controller) {
		super(Strings.get(66), "", 300,
				TextField.ANY);
		this.controller = controller;
		if(!controller.contact.draft.equals(""))
			setString(controller.contact.draft);
		// Send uses type OK on platforms whose name starts with "SE" and BACK otherwise, also when
		// reading the platform throws.
		int sendCommandType = Command.BACK;
		try {
			if (IMLoader.getInstance().platform != null
					&& IMLoader.getInstance().platform.startsWith("SE")) {
				sendCommandType = Command.OK;
			}
		} catch (Exception e) {
		}
		sendCommand = new Command(Strings.get(15),
				sendCommandType, 10);
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == sendCommand) {
			String text = getString();
			// shown before sending, so the relay's answer (an offline notice) comes after it
			IMLoader.setScreen(controller);
			// Empty text is not sent, but the draft is still cleared.
			if (!text.equals("")) {
				controller.addMessage(2, text);
				controller.sendText(text);
				setString("");
			}
			controller.contact.draft = "";
		}

		else if (c == backCommand) {
			controller.contact.draft = getString();
			IMLoader.setScreen(controller);
		}
	}
}
