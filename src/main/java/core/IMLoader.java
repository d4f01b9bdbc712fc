/*
 * The MIDlet entry point: its constructor builds the shared services, and startup is then routed
 * three ways. On first run it shows an acceptance notice, with no remembered credentials it runs a
 * trial check, and otherwise it opens the main screen. A static instance field holds the running
 * MIDlet, so other classes reach the display, caches and session through static getters; quit
 * clears it. showAlert shows an alert at once, or retries every second on a shared Timer while
 * another Alert is on screen. The trial check stores a first-run timestamp and offers an SMS
 * renewal once the period has passed.
 */
package core;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountSetupForm;
import unnamed.AppLauncher;
import unnamed.ChatHistory;
import unnamed.Config;
import unnamed.ConversationList;
import unnamed.ItemCache;
import unnamed.MainScreen;
import unnamed.SettingsStore;
import unnamed.SkypeClient;
import unnamed.SkypeEventHandler;
import unnamed.Strings;
import unnamed.TcpPoster;
import unnamed.TimedAlert;
import unnamed.ImageCache;

public class IMLoader extends MIDlet {

	private SkypeEventHandler session;

	/**
	 * Each ports array is parallel by index to its host array. The constructor connects through
	 * hosts[0] and ports[0]. fallbackHosts repeats the last four entries of hosts, and backupHosts
	 * the first four.
	 */
	public static final String hosts[] = { 
		"ss1.chat-relay.example",
		"ss2.chat-relay.example",
		"ss3.chat-relay.example",
		"ss4.chat-relay.example",
		"ss5-usa.relay-backup.example",
		"ss6-usa.relay-backup.example",
		"ss7-usa.relay-backup.example",
		"ss8-usa.relay-backup.example"
	};

	public static final int ports[] = { 4443, 4443, 4443, 4443, 4443, 4443, 4443, 4443 };

	public static final String fallbackHosts[] = {
		"ss5-usa.relay-backup.example",
		"ss6-usa.relay-backup.example",
		"ss7-usa.relay-backup.example",
		"ss8-usa.relay-backup.example"
	};

	public static final int fallbackPorts[] = { 4443, 4443, 4443, 4443 };

	public static final String backupHosts[] = {
		"ss1.chat-relay.example",
		"ss2.chat-relay.example",
		"ss3.chat-relay.example",
		"ss4.chat-relay.example"
	};

	public static final int backupPorts[] = { 4443, 4443, 4443, 4443 };

	public static boolean debugMode = false;
	/**
	 * Sentinel value for tryShowAlert: when it is passed, the TimedAlert keeps its own default
	 * timeout instead of having it overwritten.
	 */
	public static int noTimeout = -3;

	private static TimedAlert currentAlert;
	private static Timer retryTimer;
	/**
	 * Set by the constructor and cleared by quit. Every static getter dereferences it, and the
	 * alert retry task checks it for null so that it can stop.
	 */
	private static IMLoader instance;

	private MainScreen mainScreen;

	private ItemCache contacts;
	private ChatHistory storage;
	private ConversationList conversations;

	public int platformLevel = 1; // 2 when the MIDP 2.0 CustomItem class is available
	public String platform = null;

	private boolean started; 

	// the time to billing expiry
	private long trialPeriod = 
		180 * 24 * 3600 * 1000l;
	/**
	 * Built in the constructor and added only to the expiry form. ExpiredListener compares
	 * commands to it by identity.
	 */
	private Command okCommand;
	private Command exitCommand;

	public IMLoader() {
		retryTimer = new Timer();
		instance = this;

		// Class.forName succeeds only where the CustomItem class exists, which raises
		// platformLevel to 2; if it fails, the level stays at 1.
		try{
			Class.forName("javax.microedition.lcdui.CustomItem");
			platformLevel = 2;
		}catch(Exception ee){}

		String p = System.getProperty("microedition.platform");
		try { 
			if (p != null &&  p.startsWith("SonyEricsson")) {
				platform = "SE";
			} else {
				platform = "j2me";
			}
		} catch(Exception ex) { }

		// Any Throwable in this block is swallowed, so a failure leaves the fields assigned after
		// it null, including okCommand and exitCommand.
		try {
			Strings.instance = new Strings();

			Config.initSettings();

			ImageCache.init();

			storage = ChatHistory.getInstance();

			TcpPoster poster = new TcpPoster(hosts[0], ports[0], Config.secure);
			SkypeClient client = new SkypeClient(poster);
			session = new SkypeEventHandler(client);
			contacts = ItemCache.getInstance();

			mainScreen = new MainScreen();
			conversations = ConversationList.getInstance();
			conversations.registerListener();

			// The value is passed as the Command type, not as the priority: 1 (Command.SCREEN) on
			// SE platforms, otherwise 2 (Command.BACK). The priority is 10.
			int okPriority = 2;
			if (IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE"))
				okPriority = 1;
			okCommand = new Command("OK", okPriority, 10);
			exitCommand = new Command(Strings.get(10), Command.SCREEN, 100);

		} catch (Throwable ex) {
		}
	}

	public void pauseApp() {
	}

	public void startApp() {

		// startApp can run again after pauseApp, so this flag keeps startup from repeating.
		if (started) { 
			return; 
		}
		started = true;

		// NOTICE MUST BE ACCEPTED FIRST
		boolean isDisclamierAlreadyAccepted = 
			(SettingsStore.loadInt(9) == 1);

		// Until settings slot 9 reads 1, the notice is shown instead, and runMainFlow waits for
		// its OK.
		if (! isDisclamierAlreadyAccepted) {

			showImportantNotice();
			return;
		}

		// HAVE PASSED ALL - RUN
		runMainFlow();
	}

	public void runMainFlow() {

		// IF NO CREDENTIALS - CHECK REGISTRATION / SHOW FORMS
		if (SettingsStore.getInstance().getRememberFlag() == false) {
			// Without remembered credentials, the next screen depends on the trial state.
			checkTrial();

			// ELSE - GO TO MAIN
		} else {
			setScreen(mainScreen);

			AppLauncher.
			register(SettingsStore.
					getInstance().getSkypeName());
		}
	}

	private void showImportantNotice() {

		final Command ok = new Command(Strings.get(9), 
				Command.BACK, 1);
		final Command exit = new Command(Strings.get(50), 
				Command.SCREEN, 2);

		Form form = new Form("Important!");
		form.append(Strings.get(45));
		form.addCommand(ok);
		form.addCommand(exit);
		form.setCommandListener(new CommandListener() {

			public void commandAction(Command c, Displayable s) {

				if (c == ok) {
					// Records acceptance in the slot that startApp reads, then continues down the
					// same path that a returning user takes.
					SettingsStore.saveInt(1, 9);
					runMainFlow();
				} else {
					quit(false);
				}
			}
		});

		setScreen(form);
	}


	public void destroyApp(boolean unconditional) {
		synchronized(this) {
			try {
				// Waits up to 1000 ms on this object's monitor before returning; an interrupt or
				// other exception ends the wait early and is ignored.
				wait(1000);
			} catch (Exception e) {
			}
		}
	}

	public final void terminate(boolean unconditional) {
		destroyApp(unconditional);
	}

	public final void quit(boolean unconditional) {
		// terminate is always called with true, whatever the argument. Clearing instance
		// afterwards makes any pending alert retry task cancel itself.
		terminate(true);
		instance = null;
		notifyDestroyed();
	}

	public static boolean hasMediaApi() {
		boolean m = false;
		try{
			Class.forName("javax.microedition.media.Manager");
			m = true;
		}catch(Exception ee){}
		return m;
	}

	public static boolean hasPimApi() {
		String v = System.getProperty("microedition.pim.version");
		// Only the presence of the PIM version property is tested; its value is never checked.
		if (v != null) return true;
		return false;
	}

	public static final IMLoader getInstance() { 
		return instance; 
	}

	public static final Display getDisplay() { 
		return Display.getDisplay(instance); 
	}

	public static final ItemCache getContacts() { 
		return instance.contacts; 
	}

	public static final ChatHistory getStorage() { 
		return instance.storage; 
	}

	public static ConversationList getConversations() {
		return instance.conversations; 
	}

	public static final MainScreen getMainScreen() { 
		return instance.mainScreen; 
	}

	public final String readAppProperty(final String property) {

		String prop = getAppProperty(property);

		// A null or empty application property falls back to a built-in default; an unknown key
		// yields "Missed".
		if (null == prop || "".equals(prop)) {
			prop = defaultProperty(property);
		}

		return prop;
	}

	private static String defaultProperty(String property) {

		String prop = "Missed";

		if ("MIDlet-Info-URL".equals(property)) {
			prop = "http://www.vendor.example";
		} else if ("MIDlet-Name".equals(property)) {
			prop = "IM+ for Skype";
		} else if ("MIDlet-Version".equals(property)) {
			prop = "1.0";
		} else if ("CP-Date".equals(property)) {
			prop = "2007";
		} else if ("MIDlet-Vendor".equals(property)) {
			prop = "Sample Vendor";
		}

		return prop;
	}

	public static boolean showAlert(final String alertTitle, final String alertText,
			final Image alertIcon, final AlertType alertType, final int alertTimeout, final Displayable backScreen)
	{
		boolean result = true;

		// True means the alert is shown now. False means an Alert was already current or an
		// exception occurred, so the alert is handed to a repeating timer task rather than
		// dropped.
		if (!tryShowAlert(alertTitle, alertText, alertIcon, alertType, alertTimeout, backScreen)) {

			// retry every second until the alert can be shown
			retryTimer.schedule(new TimerTask() {

				// Copies of the arguments, filled by the initializer below when the task is
				// created, so each retry reuses the same values.
				public String title;
				public String text;
				public Image image;
				public AlertType type;
				public int timeout;
				public Displayable displayable;

				{
					this.title = alertTitle;
					this.text = alertText;
					this.image = alertIcon;
					this.type = alertType;
					this.timeout = alertTimeout;
					this.displayable = backScreen;
				}

				public final void run() {
					// After quit no display can be had, so the retry ends.
					if (instance == null || tryShowAlert(title, text, image, type, timeout, displayable)) {
						// cancel stops only this task; the shared Timer keeps serving other
						// retries.
						cancel();
					}
				}

			}, 1000, 1000);

			result = false ;
		}

		return result;
	}

	/**
	 * Synchronized on the class, so the timer thread and UI callers cannot create and show
	 * currentAlert at the same time. If an Alert is current, it returns false and, when backScreen
	 * is given, shows backScreen instead, so a later retry finds a screen that is not an Alert.
	 */
	public synchronized static boolean tryShowAlert(String title, String text,
			Image icon, AlertType type, int timeout, Displayable backScreen)
	{		   
		boolean result = false;

		try {
			if (!(getDisplay().getCurrent() instanceof Alert)) {

				currentAlert = new TimedAlert(title, text, backScreen);

				if (timeout != noTimeout) {
					currentAlert.timeout = timeout;
				}

				getDisplay().setCurrent(currentAlert);
				result = true;

			} else if (backScreen != null) {
				getDisplay().setCurrent(backScreen);
			}
		} catch (Exception ex) {}

		return result;
	}

	public static void setScreen(Displayable displayable) {
		getDisplay().setCurrent(displayable);
	}

	public static SkypeEventHandler getSession() {
		return getInstance().session;
	}

	private static boolean hasMessagingApi() {
		boolean have = false;
		try{
			Class.forName("javax.wireless.messaging.MessageConnection");
			have = true;
		} catch(Exception ee){
		}
		return have;
	}

	private void checkTrial() {

		long lastTime = SettingsStore.loadTimestamp();

		// SET IF NOT
		if (lastTime == 0) {
			// A stored 0 means no first-run time has been saved yet. The current time is saved and
			// also used locally, so this run counts as day zero.
			SettingsStore.saveCurrentTime();
			lastTime = System.currentTimeMillis();
		}

		// registration time lies in the future
		if (lastTime > System.currentTimeMillis()) {
			// A stored time later than now, for example after the device clock has moved back,
			// cannot be measured against the trial, so startup stops at an error screen that only
			// quits.
			showRegistrationError();
			return;
		}

		// Elapsed milliseconds, compared with trialPeriod. 180 * 24 * 3600 = 15,552,000 fits in an
		// int, and the 1000l factor makes the product 15,552,000,000 ms as a long, so the trial
		// lasts 180 days.
		long timeFromRegistration = System.currentTimeMillis() - lastTime;

		// STILL WITHIN TRIAL PERIOD
		if (timeFromRegistration < trialPeriod) { 

			// NO ACCOUNT - SHOW SETUP FORM
			if (SettingsStore.getInstance().hasCredentials('K') == false) {
				// 'K' is passed both to hasCredentials and to the setup form, which receives the
				// main screen.
				Displayable form = new AccountSetupForm(
						getMainScreen(), 'K');
				setScreen(form);

				// ACCOUNT ALREADY CONFIGURED
			} else {
				// Registers with an empty name, unlike runMainFlow, which passes the stored name.
				AppLauncher.register("");
			}

			// TRIAL IS OVER
		} else { 
			showExpiredNotice();
		}
	}

	private void showRegistrationError() {

		Displayable screen;

		String msg = "Error! Registration time is greater than current time.";
		String label = "Error";

		Command exit = exitCommand;

		Form form = new Form(label);
		Command c2 = exit;
		form.append(msg);
		form.addCommand(c2);
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable s) {
				getInstance().quit(false);
			}
		});

		screen = form;

		setScreen(screen);	
	}

	private void showExpiredNotice() {

		Displayable screen;

		Command exit = exitCommand;

		String msg = "Your IM+ for Skype version expired.";
		String label = "";

		Form form = new Form(label);

		form.append(msg);

		Ticker ticker = new Ticker("Version expired!");
		form.setTicker(ticker);

		// IF THE MESSAGING API IS AVAILABLE - OFFER TO PROLONG BY SMS
		if (hasMessagingApi()) {
			// The renewal offer and its OK command are added only when the messaging class is
			// present, so ExpiredListener's OK branch can run only there. Exit is always added.
			form.append(" If you want to prolong it for 30 days (1.99EUR), choose \"OK\"");
			Command ok = okCommand;
			form.addCommand(ok);
		}

		form.addCommand(exit);
		// ExpiredListener receives this form so that it can rewrite it after a successful renewal.
		form.setCommandListener(new ExpiredListener(this, form));
		screen = form;

		setScreen(screen);	
	}


	/**
	 * Static accessor that ExpiredListener uses to compare the command it receives with okCommand.
	 */
	public static Command getOkCommand(IMLoader loader){
		return loader.okCommand;
	}

}
