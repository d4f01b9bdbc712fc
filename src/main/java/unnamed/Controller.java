/*
 * A form that creates or edits one location, stored as {name, country index as text, phone}. open
 * fills the fields and remembers where Back returns to. save validates the input, writes the entry
 * to SettingsStore and keeps LocationList's locations Vector and visible rows in step. When the
 * active location is affected, its country and phone are copied into the account settings. A
 * single instance is shared through getInstance.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The location editor: name, country and phone of a location, created or edited from the
 * LocationList, or the first location asked for after account setup.
 */
public final class Controller extends Form implements CommandListener {

  private static Controller instance;

  private TextField nameField = new TextField(Strings.get(108), "", 32, TextField.ANY);
  private ChoiceGroup countryGroup = new ChoiceGroup(Strings.get(96), Choice.POPUP);
  private TextField phoneField = new TextField(Strings.get(109), "", 30, TextField.PHONENUMBER);
  private Command saveCommand = new Command("Save", Command.OK, 1);
  private Command backCommand = new Command("Back", Command.BACK, 2);

  // -1 while creating
  private int editIndex = -1;
  /**
   * Where Back and a successful save return to: the location list, or the main screen during first
   * setup.
   */
  private Displayable returnScreen;

  private Controller() {
    super("Location");
    for (int i = 0; i < Config.countryNames.length; i++)
      countryGroup.append(Config.countryNames[i], null);
    append(nameField);
    append(countryGroup);
    append(phoneField);
    addCommand(saveCommand);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public static Controller getInstance() {
    if (instance == null)
      instance = new Controller();
    return instance;
  }

  public final void createLocation() {
    open(-1, LocationList.getInstance());
  }

  public final void editLocation(int i) {
    // Out-of-range indexes are ignored rather than opening the form.
    if (i < 0 || i >= LocationList.getInstance().locations.size())
      return;
    open(i, LocationList.getInstance());
  }

  /** After account setup: asks for the first location if none exists yet. */
  public final void proceed() {
    // Flag 22 is set to 1 by save once any location has been added.
    if (SettingsStore.loadInt(22) != 1)
      open(-1, IMLoader.getMainScreen());
    else
      IMLoader.setScreen(IMLoader.getMainScreen());
  }

  private void open(int index, Displayable back) {
    LocationList list = LocationList.getInstance();
    editIndex = index;
    returnScreen = back;
    int country = Config.DEFAULT_COUNTRY;
    if (index == -1) {
      setTitle("New location");
      nameField.setString("");
      phoneField.setString("");
      // A new location starts with the active location's country when there is one.
      if (list.getActiveCountryIndex() >= 0)
        country = list.getActiveCountryIndex();
    } else {
      setTitle("Edit location");
      nameField.setString(((String[]) list.locations.elementAt(index))[0]);
      phoneField.setString(list.getPhoneAt(index));
      // A stored country that is not a number leaves the default; an out-of-range one is reset
      // just below.
      try {
        country = Integer.parseInt(list.getCountryIndexAt(index));
      } catch (NumberFormatException e) {
      }
    }
    if (country < 0 || country >= Config.codes.length)
      country = Config.DEFAULT_COUNTRY;
    countryGroup.setSelectedIndex(country, true);
    IMLoader.setScreen(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      IMLoader.setScreen(returnScreen);
    } else if (c == saveCommand) {
      save();
    }
  }

  private void save() {
    // ';' and line ends separate the stored fields
    String name = nameField.getString().trim().replace(';', ',').replace('\n', ' ');
    String phone = phoneField.getString().trim();
    if (name.length() == 0) {
      IMLoader.tryShowAlert(Strings.get(114), "Please enter a name for the location.", null, null, 3000, this);
      return;
    }
    // The same rule as for dialed numbers: digits only, optionally after one '+'.
    if (!isValidNumber(phone)) {
      IMLoader.tryShowAlert(Strings.get(114), Strings.get(117), null, null, 3000, this);
      return;
    }
    // The country is kept as the popup index in text form, which LocationList and Config parse
    // back.
    String[] location = new String[] { name, "" + countryGroup.getSelectedIndex(), phone };
    LocationList list = LocationList.getInstance();
    if (editIndex == -1) {
      SettingsStore.addLocation(location);
      // The stored record, the Vector entry and the list row are appended together, so index i
      // means the same location in all three.
      list.locations.addElement(location);
      list.append(name, null);
      list.setFont(list.size() - 1, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      SettingsStore.saveInt(1, 22);
      // The first location ever saved becomes active at once, and the account settings are taken
      // from it.
      if (list.locations.size() == 1) {
        list.activeIndex = 0;
        list.markActiveItem();
        SettingsStore.saveInt(0, 21);
        activeLocationChanged();
      }
    } else {
      SettingsStore.replaceLocation(editIndex, location);
      list.locations.setElementAt(location, editIndex);
      boolean active = (editIndex == list.activeIndex);
      // The active row gets the " / Active" label and bold text; the others are plain.
      list.set(editIndex, active ? name + " / Active" : name, null);
      list.setFont(editIndex, Font.getFont(Font.FACE_SYSTEM, active ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
          Font.SIZE_MEDIUM));
      if (active)
        activeLocationChanged();
    }
    if (IMLoader.getMainScreen() != null)
      IMLoader.getMainScreen().updateTitle();
    IMLoader.setScreen(returnScreen);
  }

  /** The stored country code and phone of the account follow the active location. */
  public final void activeLocationChanged() {
    LocationList list = LocationList.getInstance();
    // Settings group 'K' is loaded whole, two keys are replaced, and it is saved back, so its
    // other entries are kept.
    Hashtable settings = SettingsStore.loadSettings('K');
    settings.put("ccode", list.getActiveCountry());
    settings.put("phone", list.getActivePhone());
    SettingsStore.saveSettings('K', settings);
  }

  /** Digits only, with an optional leading '+'. */
  public static boolean isValidNumber(String s) {
    if (s == null)
      return false;
    // "" and "+" are rejected because nothing is left after the optional '+'; "+123" passes and
    // "12a" fails.
    int start = (s.length() > 0 && s.charAt(0) == '+') ? 1 : 0;
    if (s.length() == start)
      return false;
    for (int i = start; i < s.length(); i++)
      if (s.charAt(i) < '0' || s.charAt(i) > '9')
        return false;
    return true;
  }
}
