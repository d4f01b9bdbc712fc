/*
 * Handles the commands of the expiry form that IMLoader builds once the trial has ended. OK sends
 * a renewal SMS through Platform. If the SMS goes out, it records the expiry timestamp, shows a
 * restart alert and reduces the form to a restart message. If it fails, it shows an error screen
 * whose only command quits. Any other command quits the application.
 */
package core;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

import unnamed.Platform;
import unnamed.SettingsStore;

public final class ExpiredListener implements CommandListener {
	private final IMLoader owner;
	private final Form form;

	public ExpiredListener(IMLoader owner, Form form) {
		this.owner = owner;
		this.form = form;
	}

	public void commandAction(Command c, Displayable s) {

		if (c == IMLoader.getOkCommand(owner)) {
			boolean sent = new Platform().
				sendSms("33333", "renewalim");

			if (!sent) {

				Form form1 = new Form("Error");
				Displayable screen1 = form1;
				Command c2 = IMLoader.getOkCommand(owner);
				form1.append("Sending sms ERROR");
				form1.addCommand(c2);
				form1.setCommandListener(new CommandListener() {
					public void commandAction(Command c, Displayable s) {
						IMLoader.getInstance().quit(false);
					}
				});
				IMLoader.setScreen(screen1);

				return;
			}

			SettingsStore.setTimestampExpired();

			Alert alert = new Alert("", "Restart IM+ for Skype now.", 
					null, AlertType.INFO);

			IMLoader.setScreen(alert);

			// Removing OK stops a second renewal SMS from being sent from this form. The exit
			// command stays, and it still reaches the else branch and quits.
			this.form.removeCommand(IMLoader.getOkCommand(owner));
			for(int i = this.form.size()-1; i >= 0; i--)
				this.form.delete(i);
			this.form.append("Restart IM+ for Skype now.");
			Ticker tic = new Ticker("");
			// The empty Ticker replaces the expiry ticker that showExpiredNotice set.
			this.form.setTicker(tic);
		} else {
			IMLoader.getInstance().quit(false);
		}
	}
}
