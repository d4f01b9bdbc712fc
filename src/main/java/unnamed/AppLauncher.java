/*
 * Handles license registration and the start of the main session. register shows a loading alert,
 * creates a RegistrationClient whose ResultListener holds the license code, and sends a product
 * tag, the platform prefix, a device id, the code and the MIDlet version. The device id comes from
 * SettingsStore or, on first use, from getImei and is saved there. ResultListener answers through
 * showError, which quits or offers a site link, and through launch, which opens the session or the
 * account setup form.
 */
package unnamed;

import core.IMLoader;

import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AppLauncher {

	public static void register(String licenseCode)
	{
		IMLoader.tryShowAlert("IM+ for Skype", "Loading\n" + Strings.get(152), null, null, 8000, IMLoader.getMainScreen());
		RegistrationClient client = new RegistrationClient();
		// The listener keeps the license code so a successful result can save it as the login; it
		// must be in place before requestRegistration can report anything.
		client.listener = new ResultListener(licenseCode);
		String revision;
		// The device id is kept in the password setting: the first run derives and saves it, and
		// later runs read it back, so registration sends the same id each time.
		if ((revision = SettingsStore.getInstance().getPassword()) == null) {
			revision = getImei();
			SettingsStore.getInstance().savePassword(revision);
		}
		String version = IMLoader.getInstance().readAppProperty("MIDlet-Version");
		client.requestRegistration("1", "IM_SKYPE_JAMBA", getPlatformName(), revision, licenseCode, version);
	}

	private static void showErrorDialog(String title, int errorCode, String description)
	{
		String messageBody = null; // Dialog text
		// Maps the error code to a fixed message; any code not listed, 0 included, gets the
		// generic text.
		switch (errorCode) {
		case 1:
			messageBody = "The license is not specified. For additional information, please, contact us at help@vendor.example";
			break;
		case 2:
			messageBody = "Your licence is already in use, simply reset your code for a new registration at:\nhttp://www.vendor.example/en/licenceman/gate.php\nAfter the reset you may use your license again.";
			break;
		case 3:
			messageBody = "Group license is used on all declared devices";
			break;
		case 4:
			// For code 4 the wording depends on the remember flag: when set, a paid term ran out;
			// when clear, the trial ended.
			if (SettingsStore.getInstance().getRememberFlag()) {
				messageBody = "Your license term expired. You may purchase the application from wap.vendor.example.";
			}
			else {
				messageBody = "The trial period expired. Please register with the registration code or buy it online to continue using the application.";
			}
			break;
		case 10:
			messageBody = "Installation code doesn't exist in database.";
			break;
		case 11:
			messageBody = "The license belongs to other product or device. For additional information contact us at help@vendor.example";
			break;
		case 20:
			messageBody = "Wrong or not all parameters specified.";
			break;
		case 30:
			messageBody = "Your license is canceled. For additional information, please, contact us at help@vendor.example";
			break;
		default:
			messageBody = "Unknown error.";
		}
		// A nonzero code replaces the caller's description with a heading plus the message, e.g.
		// code 2 gives "Error 2" over the in-use text; code 0 keeps the caller's description.
		if (errorCode != 0){
			String titleA = "Error " + Integer.toString(errorCode);
			description = titleA + "\n" + messageBody;
		}

		IMLoader.getDisplay().getCurrent();
		// Code 4 gets a form instead of an alert: Close quits the application, while the site
		// command tries to open the purchase page, ignores any failure and leaves the form
		// showing.
		if (errorCode == 4) {
			Form w = new Form("Error " + Integer.toString(errorCode));
			Command close = new Command(Strings.get(10), Command.SCREEN, 4);
			Command site = new Command(Strings.get(154), Command.OK, 2);
			w.append(messageBody);
			w.addCommand(close);
			w.addCommand(site);
			final Command closeCmd = close;
			final Command siteCmd = site;
						w.setCommandListener(new CommandListener() {
					public final void commandAction(final Command cmd, final Displayable scr) {
						if (cmd == closeCmd) {
							IMLoader.getInstance().quit(true);
						}
						else if (cmd == siteCmd) {
							try {
								new Platform();
								Platform.openUrl("http://wap.vendor.example");
							}
							catch (Exception e) {
							}
						}							}
				});
			IMLoader.setScreen(w);
		}
		else {
			TimedAlert alert = new ErrorAlert(title, description, null, AlertType.INFO, null, errorCode);
			IMLoader.setScreen(alert);
		}
	}

	private static void startMain()
	{
		if (SettingsStore.getInstance().hasCredentials('K')) {
			if(Config.enabled)
			{
			    // Reconnects with the stored getPsm('K') value and the session's last status code,
			    // then refreshes the main screen's title and commands without switching screens.
			    IMLoader.getSession().onConnect('K', SettingsStore.getInstance().getPsm('K'), IMLoader.getSession().lastStatusCode);
			    IMLoader.getMainScreen().updateTitle();
			    IMLoader.getMainScreen().showDisconnectCommand();
			}
			else
			IMLoader.setScreen(IMLoader.getMainScreen());
		}
		else
			IMLoader.setScreen(new AccountSetupForm(IMLoader.getMainScreen(), 'K'));
		
	}

	private static String getImei()
	{
		String id = ""; // IMEI
		// Properties are tried in order and the first non-null value wins, even an empty one; an
		// empty result then falls back to a generated id below.
		String[] props = {"phone.imei",
			"com.nokia.IMEI",
			"com.siemens.IMEI", //Siemens
			"com.sonyericsson.imei", //Sony Ericsson
			"IMEI",
			"com.motorola.IMEI", //Motorola
			"com.samsung.imei"}; //Samsung

		// trying well known properties
		for (int i = 0; i < props.length; i++) {
			if ((id = System.getProperty(props[i])) != null) {
				break;
			}
		}

		// falling back to a generated id
		if ((id == null) || (id.length() == 0)) {
			id = generateImei();
		}

		// removing spaces and "IMEI"
		if (id != null) {
			id = replaceAll(id, " ", "");
			id = replaceAll(id, "IMEI ", "");
			// overly long ids lose their - and . characters
			if (id.length() > 20) {
				id = replaceAll(id, "-", "");
			}
			if (id.length() > 20) {
				id = replaceAll(id, ".", "");
			}
		}

		return id;
	}

	private static String generateImei()
	{
		String p = System.getProperty("microedition.platform");
		if (p == null) {
			p = "j2me";
		}
		String r;
		// The id is "j" plus the absolute sum of the clock, the platform string's hash and a
		// random value from 0 to 9999; a result under ten characters, such as "j12345", gets a dot
		// and up to five more random digits.
		long t = System.currentTimeMillis();
		r = "j" + Math.abs(t + p.hashCode()
				+ Math.abs(new Random().nextInt() % 10000));
		if (r.length() < 10) {
			r += "." + Math.abs(new Random().nextInt() % 100000);
		}
		return r;
	}

	/**
	 * Replaces each non-overlapping match from left to right, e.g. replaceAll("a-b-c", "-", "")
	 * gives "abc"; the source is cut after each match so the next search starts past it.
	 */
	public static String replaceAll(String sourceText, String searchText, String replaceText)
	{
		StringBuffer sBuffer = new StringBuffer();
		int pos = sourceText.indexOf(searchText);
		while (pos != -1) {

			sBuffer.append(sourceText.substring(0, pos)).append(replaceText);
			sourceText = sourceText.substring(pos + searchText.length());
			pos = sourceText.indexOf(searchText);
		}

		sBuffer.append(sourceText);
		return sBuffer.toString();
	}

	public static String getPlatformName()
	{
		String p = System.getProperty("microedition.platform");
		if (p != null) {
			// J2ME/USTP_2/Nokia7210 -> J2ME
			if (p.indexOf('/') != -1) {
				p = p.substring(0, p.indexOf('/'));
			}
			return p;
		}
		return null;
	}

	public static void launch()
	{
		startMain();
	}

	public static void showError(String detail, int code, String message)
	{
		showErrorDialog(detail, code, message);
	}
}
