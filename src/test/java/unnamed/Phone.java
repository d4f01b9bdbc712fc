package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import core.IMLoader;

/**
 * Test support: a headless MicroEmulator device (HOST.md) with empty record stores, the MIDlet
 * started on it as the emulator starts it, and its screens driven through their own commands.
 */
public final class Phone {
    /**
     * The MIDlet of the last start. hostKey sends keys through its display.
     */
    public static IMLoader midlet;

    public static void boot() throws Exception {
        // The context has no visible UI, so the MIDlet runs without a window.
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent component = new NoUiDisplayComponent();
            private InputMethod input = new J2SEInputMethod();
            private DeviceDisplay display = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            // Each URL is recorded, not opened. false tells the MIDlet it need not exit before the
            // request is handled.
            public boolean platformRequest(String url) { urls.addElement(url); return false; }
        };
        Common common = new Common(context);
        // A new in-memory store on every boot, so each test starts with empty records.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    /** Stores what a successful registration stores: the licence code and the remember flag. */
    public static void license() {
        // The records are initialised before anything is saved into them.
        SettingsStore.initRecords();
        SettingsStore.getInstance().saveLogin("licence-code-1", true);
    }

    /** An account and a first location, as account setup and the location editor store them. */
    public static void account(String login, String password, int accountType) {
        SettingsStore.initRecords();
        // The notice is marked accepted, as the first run stores it.
        SettingsStore.saveInt(1, 9);
        java.util.Hashtable h = new java.util.Hashtable();
        h.put("login", login);
        h.put("password", password);
        h.put("ccode", "+1");
        h.put("phone", "5550100");
        h.put("acctype", "" + accountType);
        SettingsStore.saveSettings('K', h);
        // The first location uses the same code and number as the account settings. The next line
        // sets record 22, "a location exists".
        SettingsStore.addLocation(new String[] { "Home", "" + Config.indexOfCode("+1"), "5550100" });
        SettingsStore.saveInt(1, 22);
    }

    public static IMLoader start() throws Exception {
        midlet = new IMLoader();
        // startApp runs on the test thread, so its first screen may only appear after a wait.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return midlet;
    }

    /** A licensed user with an account starts straight to the main screen (the loading alert closed). */
    public static MainScreen startLicensed(String login, String password, int accountType) throws Exception {
        boot();
        license();
        account(login, password, accountType);
        start();
        press(waitFor(TimedAlert.class), "Ok");
        return (MainScreen) waitFor(MainScreen.class);
    }

    public static Displayable screen() {
        return IMLoader.getDisplay().getCurrent();
    }

    /** Waits up to 10 s for a screen of the given type. */
    public static Displayable waitFor(Class type) {
        return waitFor(type, null);
    }

    /** Waits up to 10 s for a screen of the given type and, unless null, title. */
    public static Displayable waitFor(Class type, String title) {
        // 200 tries of 50 ms give the 10 s.
        for (int i = 0; i < 200; i++) {
            Displayable d = screen();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle())))
                return d;
            sleep(50);
        }
        // fail throws, so the null below is never returned.
        fail("expected a " + type.getName() + " " + title + " but the screen is " + screen() + " " + screen().getTitle());
        return null;
    }

    public static boolean has(Displayable d, String label) {
        return find(d, label) != null;
    }

    /** Fires the command with that label on the current screen, as a soft key does. */
    public static void press(String label) {
        press(screen(), label);
    }

    public static void press(Displayable d, String label) {
        Command c = find(d, label);
        // fail throws, so fire never gets a null command.
        if (c == null)
            fail("no command '" + label + "' on " + d);
        fire(d, c);
    }

    /**
     * Calls the screen's listener directly on the test thread, not through the emulator's event
     * queue.
     */
    public static void fire(Displayable d, Command c) {
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
    }

    public static void key(Canvas c, int gameAction) {
        try {
            // keyPressed is protected in Canvas. Only the press is sent, so whatever runs on
            // release does not run.
            Method m = Canvas.class.getDeclaredMethod("keyPressed", int.class);
            m.setAccessible(true);
            m.invoke(c, new Integer(c.getKeyCode(gameAction)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A key press through the emulator's own display path, to whatever screen is current. */
    public static void hostKey(int gameAction) {
        // The key code comes from the main screen's mapping whatever screen is current. The 200 ms
        // give the event time to be handled.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(IMLoader.getMainScreen().getKeyCode(gameAction));
        sleep(200);
    }

    public static Command find(Displayable d, String label) {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Object o = commands.elementAt(i);
            // A command list can hold Commands or the emulator's CommandUI wrappers.
            Command c = (o instanceof Command) ? (Command) o : ((org.microemu.device.ui.CommandUI) o).getCommand();
            // The first command whose label matches exactly is used.
            if (c.getLabel().equals(label))
                return c;
        }
        return null;
    }

    private static Object call(Displayable d, String name) {
        try {
            // These accessors are not public on Displayable, so reflection is needed.
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The heading a list screen draws. */
    public static String title(ItemList list) throws Exception {
        java.lang.reflect.Field f = ItemList.class.getDeclaredField("title");
        f.setAccessible(true);
        return (String) f.get(list);
    }

    public static void sleep(long ms) {
        try {
            // An interrupt is ignored, so the sleep may end early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** The URLs the MIDlet asked the platform to open (platformRequest), oldest first. */
    public static final Vector urls = new Vector();

    /** Stores the trial start that many days before now (negative: after now) where checkTrial reads it. */
    public static void trialStart(long daysAgo) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // daysAgo is a long, so the product stays long. 3 days is 3 × 86,400,000 = 259,200,000 ms.
        new java.io.DataOutputStream(bytes).writeLong(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("jamba_skype_rs", true);
        // addRecord appends, so calling this twice stores two records.
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }

    /** Connects the main screen's account and waits until the roster holds that many contacts. */
    public static void connect(MainScreen main, int contacts) {
        press(main, Strings.get(18));
        // Waits at most 10 s and returns quietly if fewer contacts arrived.
        for (int i = 0; i < 100 && ItemCache.getInstance().size() < contacts; i++)
            sleep(100);
    }

    /** Waits up to 10 s until the text a TimedAlert shows (its wrapped lines joined) holds part. */
    public static String waitForText(TimedAlert alert, String part) throws Exception {
        java.lang.reflect.Field f = TimedAlert.class.getDeclaredField("lines");
        f.setAccessible(true);
        String text = "";
        // The i == 0 term forces at least one read before the text is tested. After that it
        // rereads every 50 ms.
        for (int i = 0; i < 200 && (i == 0 || text.indexOf(part) == -1); i++, sleep(50)) {
            StringBuffer sb = new StringBuffer();
            Vector lines = (Vector) f.get(alert);
            for (int j = 0; j < lines.size(); j++)
                sb.append(lines.elementAt(j));
            text = sb.toString();
        }
        if (text.indexOf(part) == -1)
            fail("alert shows '" + text + "', not '" + part + "'");
        return text;
    }

    /** Waits up to 10 s until d is the current screen; returns the current screen. */
    public static Displayable waitForScreen(Displayable d) {
        for (int i = 0; i < 200 && screen() != d; i++)
            sleep(50);
        // On a timeout this returns whatever screen is current, so the caller has to compare.
        return screen();
    }

    /** Waits up to 10 s until the condition holds; fails naming what was awaited. */
    public static void until(String what, Condition condition) {
        for (int i = 0; i < 200 && !condition.holds(); i++)
            sleep(50);
        // The condition is checked once more after the last sleep before failing.
        if (!condition.holds())
            fail("timed out waiting: " + what);
    }

    /** What until waits for. */
    public abstract static class Condition {
        public abstract boolean holds();
    }
}
