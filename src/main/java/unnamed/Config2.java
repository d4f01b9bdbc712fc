package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Fixed settings and the start-up step that prepares the record store and reads back what earlier
 * runs saved.
 */
public final class Config2 {

  public static boolean secure = false;
  public static int historyLimit = 100;
  public static int defaultCount = 10;
  public static int toneMode = 1;
  // 1 shows an alert for a new message, 2 opens the chat
  public static int notifyMode = 1;
  public static boolean vibrate = false;
  public static boolean autoAdd = true;
  public static int platform = 0;

  public static void setDisplay(Display display) {
    SettingsStore.initRecords();
    Config.choiceShown = (SettingsStore.loadInt(19) == 1);
    Config.choiceIndex = SettingsStore.loadInt(8);
    String[] recents = SettingsStore.getRecentContacts();
    Config.historyEnabled = (recents != null && recents.length > 0);
  }
}
