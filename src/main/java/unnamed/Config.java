/*
 * A form for placing a call. The user picks one of the saved locations and a country, then types a
 * number; OK joins the location's own number and the dialed number and hands both to the session.
 * The class also keeps application settings as static fields, along with the parallel countryNames
 * and codes arrays. Static helpers map dial codes to country indexes. LocationList supplies the
 * locations and their countries. SelectionList stores each dialed number as "code number" text,
 * which findCountryIndex can parse back.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The call form: the call goes through the chosen location's phone to the number entered.
 * Also holds the country tables (countryNames and codes are parallel) and the fixed settings.
 */
public class Config extends Form implements CommandListener, ItemStateListener {

  public static boolean hideOffline = false;
  public static int sortMode = 0;
  public static boolean groupByAccount = true;
  public static boolean enabled = false;
  /**
   * Compared against BACKUP_MODE by isBackupMode.
   */
  public static int hostMode = 0;
  public static boolean historyEnabled = false;
  public static boolean choiceShown = false;
  /**
   * Read from the settings store by initSettings.
   */
  public static int choiceIndex = 0;
  public static boolean secure = false;
  public static int historyLimit = 100;
  public static int defaultCount = 10;
  public static int toneMode = 1;
  // 1 shows an alert for a new message, 2 opens the chat
  public static int notifyMode = 1;
  public static boolean vibrate = false;
  public static boolean autoAdd = true;
  public static int platform = 0;

  /** The host mode that connects through the backup host list. */
  public static final int BACKUP_MODE = 2;
  /** Index of the default country, the United States. */
  public static final int DEFAULT_COUNTRY = 216;

  /**
   * The indexes here are the country indexes used throughout; codes must keep the same length and
   * order.
   */
  public static final String[] countryNames = {
    "Afghanistan", "Albania", "Algeria", "American Samoa", "Andorra", "Angola", "Anguilla",
    "Antigua and Barbuda", "Argentina", "Armenia", "Aruba", "Australia", "Austria", "Azerbaijan",
    "Bahamas", "Bahrain", "Bangladesh", "Barbados", "Belarus", "Belgium", "Belize", "Benin",
    "Bermuda", "Bhutan", "Bolivia", "Bosnia and Herzegovina", "Botswana", "Brazil",
    "British Virgin Islands", "Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cambodia",
    "Cameroon", "Canada", "Cape Verde", "Cayman Islands", "Central African Republic", "Chad",
    "Chile", "China", "Colombia", "Comoros", "Congo", "Congo, Dem. Rep.", "Cook Islands",
    "Costa Rica", "Cote d'Ivoire", "Croatia", "Cuba", "Cyprus", "Czech Republic", "Denmark",
    "Djibouti", "Dominica", "Dominican Republic", "East Timor", "Ecuador", "Egypt", "El Salvador",
    "Equatorial Guinea", "Eritrea", "Estonia", "Ethiopia", "Falkland Islands", "Faroe Islands",
    "Fiji", "Finland", "France", "French Guiana", "French Polynesia", "Gabon", "Gambia", "Georgia",
    "Germany", "Ghana", "Gibraltar", "Greece", "Greenland", "Grenada", "Guadeloupe", "Guam",
    "Guatemala", "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong", "Hungary",
    "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Israel", "Italy", "Jamaica",
    "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Korea, North", "Korea, South", "Kuwait",
    "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein",
    "Lithuania", "Luxembourg", "Macau", "Macedonia", "Madagascar", "Malawi", "Malaysia",
    "Maldives", "Mali", "Malta", "Marshall Islands", "Martinique", "Mauritania", "Mauritius",
    "Mayotte", "Mexico", "Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro", "Montserrat",
    "Morocco", "Mozambique", "Myanmar", "Namibia", "Nauru", "Nepal", "Netherlands",
    "Netherlands Antilles", "New Caledonia", "New Zealand", "Nicaragua", "Niger", "Nigeria",
    "Niue", "Norfolk Island", "Northern Mariana Islands", "Norway", "Oman", "Pakistan", "Palau",
    "Palestine", "Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland",
    "Portugal", "Puerto Rico", "Qatar", "Reunion", "Romania", "Russia", "Rwanda", "Saint Helena",
    "Saint Kitts and Nevis", "Saint Lucia", "Saint Pierre and Miquelon",
    "Saint Vincent and the Grenadines", "Samoa", "San Marino", "Sao Tome and Principe",
    "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone", "Singapore", "Slovakia",
    "Slovenia", "Solomon Islands", "Somalia", "South Africa", "Spain", "Sri Lanka", "Sudan",
    "Suriname", "Swaziland", "Sweden", "Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania",
    "Thailand", "Togo", "Tokelau", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey",
    "Turkmenistan", "Turks and Caicos Islands", "Tuvalu", "Uganda", "Ukraine",
    "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "Uzbekistan", "Vanuatu",
    "Vatican City", "Venezuela", "Vietnam", "Virgin Islands, US", "Wallis and Futuna", "Yemen",
    "Zambia", "Zimbabwe"
  };

  /**
   * Several codes repeat, such as "+1" and "+7"; lookups that scan from the end return the last of
   * the duplicates.
   */
  public static final String[] codes = {
    "+93", "+355", "+213", "+1684", "+376", "+244", "+1264", "+1268", "+54", "+374", "+297", "+61",
    "+43", "+994", "+1242", "+973", "+880", "+1246", "+375", "+32", "+501", "+229", "+1441",
    "+975", "+591", "+387", "+267", "+55", "+1284", "+673", "+359", "+226", "+257", "+855", "+237",
    "+1", "+238", "+1345", "+236", "+235", "+56", "+86", "+57", "+269", "+242", "+243", "+682",
    "+506", "+225", "+385", "+53", "+357", "+420", "+45", "+253", "+1767", "+1809", "+670", "+593",
    "+20", "+503", "+240", "+291", "+372", "+251", "+500", "+298", "+679", "+358", "+33", "+594",
    "+689", "+241", "+220", "+995", "+49", "+233", "+350", "+30", "+299", "+1473", "+590", "+1671",
    "+502", "+224", "+245", "+592", "+509", "+504", "+852", "+36", "+354", "+91", "+62", "+98",
    "+964", "+353", "+972", "+39", "+1876", "+81", "+962", "+7", "+254", "+686", "+850", "+82",
    "+965", "+996", "+856", "+371", "+961", "+266", "+231", "+218", "+423", "+370", "+352", "+853",
    "+389", "+261", "+265", "+60", "+960", "+223", "+356", "+692", "+596", "+222", "+230", "+262",
    "+52", "+691", "+373", "+377", "+976", "+382", "+1664", "+212", "+258", "+95", "+264", "+674",
    "+977", "+31", "+599", "+687", "+64", "+505", "+227", "+234", "+683", "+672", "+1670", "+47",
    "+968", "+92", "+680", "+970", "+507", "+675", "+595", "+51", "+63", "+48", "+351", "+1787",
    "+974", "+262", "+40", "+7", "+250", "+290", "+1869", "+1758", "+508", "+1784", "+685", "+378",
    "+239", "+966", "+221", "+381", "+248", "+232", "+65", "+421", "+386", "+677", "+252", "+27",
    "+34", "+94", "+249", "+597", "+268", "+46", "+41", "+963", "+886", "+992", "+255", "+66",
    "+228", "+690", "+676", "+1868", "+216", "+90", "+993", "+1649", "+688", "+256", "+380",
    "+971", "+44", "+1", "+598", "+998", "+678", "+379", "+58", "+84", "+1340", "+681", "+967",
    "+260", "+263"
  };

  private static Config instance;

  public StringItem contactsItem = new StringItem("Call a phone number", null);
  public ChoiceGroup locationGroup = new ChoiceGroup("Location:", Choice.POPUP);
  public ChoiceGroup countryGroup = new ChoiceGroup(Strings.get(96), Choice.POPUP);
  public TextField numberField = new TextField(Strings.get(109), "", 30, TextField.PHONENUMBER);
  /**
   * The name of the chosen location, updated whenever the location popup changes.
   */
  public String selectedLocation = "";
  public Command okCommand = new Command("Call", Command.OK, 1);
  public Command helpCommand = new Command(Strings.get(124), Command.HELP, 3);
  private Command backCommand = new Command(Strings.get(14), Command.BACK, 2);
  /**
   * Created only once, by enableHistory.
   */
  private Command historyCommand;

  public Config() {
    super(Strings.get(87));
    for (int i = 0; i < countryNames.length; i++)
      countryGroup.append(countryNames[i], null);
    // The default country stays selected until reset or setNumber picks another.
    countryGroup.setSelectedIndex(DEFAULT_COUNTRY, true);
    resetItems();
    addCommand(okCommand);
    addCommand(helpCommand);
    addCommand(backCommand);
    // historyEnabled is set by initSettings, so it only takes effect here if that ran before the
    // first instance was built.
    if (historyEnabled)
      enableHistory();
    // this host applies a popup's choice only after it has told the listener: read it again on OK
    setCommandListener(new CommandListener() {
      public void commandAction(Command c, Displayable d) {
        // Refreshes selectedLocation from the popup before the shared command handling reads it.
        if (c == okCommand)
          itemStateChanged(locationGroup);
        // Calls the class's own handler, which subclasses may override.
        Config.this.commandAction(c, d);
      }
    });
    setItemStateListener(this);
  }

  public static Config getInstance() {
    if (instance == null)
      instance = new Config();
    return instance;
  }

  /** Items 0-3: contacts, location, then the country and number to call. */
  public void resetItems() {
    deleteAll();
    append(contactsItem);
    append(locationGroup);
    append(countryGroup);
    append(numberField);
  }

  /** Fills the locations and selects the active one. */
  public final void load() {
    LocationList list = LocationList.getInstance();
    // With no locations, the popup is emptied and the name cleared, so a later OK reports that a
    // location is needed.
    if (list.locations.size() > 0) {
      list.fillChoiceGroup(locationGroup);
      // The string at the selected index after filling becomes selectedLocation.
      selectedLocation = locationGroup.getString(locationGroup.getSelectedIndex());
    } else {
      locationGroup.deleteAll();
      selectedLocation = "";
    }
  }

  /** Clears the number and selects the active location and its country. */
  public final void reset() {
    load();
    int country = LocationList.getInstance().getActiveCountryIndex();
    // An active country index outside the table falls back to the default instead of being passed
    // to setSelectedIndex.
    countryGroup.setSelectedIndex((country >= 0 && country < codes.length) ? country : DEFAULT_COUNTRY, true);
    numberField.setString("");
  }

  /**
   * Accepts "<code> <number>", a number starting with a known code, or a local number that keeps
   * the active location's country. An invalid number shows an alert and returns false.
   */
  public final boolean setNumber(String number) {
    try {
      number = number.trim();
      // Without a space, the number may start with a code. "+442071234567" selects the "+44" entry
      // and leaves "2071234567". A number matching no code keeps the active location's country.
      if (number.indexOf(' ') == -1) {
        int index = findCodeIndex(number);
        if (index == -1) {
          int country = LocationList.getInstance().getActiveCountryIndex();
          countryGroup.setSelectedIndex(country == -1 ? DEFAULT_COUNTRY : country, true);
          numberField.setString(number);
        } else {
          countryGroup.setSelectedIndex(index, true);
          numberField.setString(number.substring(codes[index].length()));
        }
      } else {
        // With a space, "+44 2071234567" puts the text after the first space in the field and lets
        // the part before it pick the country, or the default one when that code is unknown.
        numberField.setString(number.substring(number.indexOf(' ') + 1));
        countryGroup.setSelectedIndex(findCountryIndex(number), true);
      }
      return true;
    } catch (IllegalArgumentException e) {
      // Any IllegalArgumentException from the steps above ends here; the alert returns to the
      // contact picker's screen, not to this form.
      IMLoader.tryShowAlert(Strings.get(114), number + Strings.get(118) + Strings.get(117),
          null, null, 3000, ContactPicker.getInstance().contactsScreen);
      return false;
    }
  }

  /** Adds the command that opens the recent numbers. */
  public final void enableHistory() {
    if (historyCommand == null) {
      historyCommand = new Command(Strings.get(127), Command.SCREEN, 3);
      addCommand(historyCommand);
    }
  }

  /** The chosen location's name; on the contact-call form also its phone, the caller's own number. */
  public void itemStateChanged(Item item) {
    int i = locationGroup.getSelectedIndex();
    // A negative index means the popup is empty.
    if (item == locationGroup && i >= 0) {
      selectedLocation = locationGroup.getString(i);
      if (this instanceof ForwardForm) {
        // On the forwarding form, the location's stored country and phone fill the fields; the
        // country is stored as a decimal index string.
        countryGroup.setSelectedIndex(Integer.parseInt(LocationList.getInstance().getCountryIndexAt(i)), true);
        numberField.setString(LocationList.getInstance().getPhoneAt(i));
      }
    }
  }

  public void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      // The number must be non-empty digits with an optional leading '+', as isValidNumber checks.
      if (numberField.getString().equals("") || !Controller.isValidNumber(numberField.getString())) {
        IMLoader.tryShowAlert(Strings.get(114), Strings.get(117), null, null, -2, this);
        return;
      }
      int loc = locationGroup.getSelectedIndex();
      if (loc < 0) {
        IMLoader.tryShowAlert(Strings.get(114), "Please create a location first.", null, null, -2, this);
        return;
      }
      // Each location is {name, country index as text, phone}, so the own number is that country's
      // code followed by the stored phone.
      String[] location = (String[]) LocationList.getInstance().locations.elementAt(loc);
      String ownNumber = codes[Integer.parseInt(location[1])] + location[2];
      // For example, "+44" selected with field "2071234567" gives "+442071234567".
      String number = buildPhoneNumber(countryGroup, numberField);
      // the caller's own number first, then the number to call
      Vector numbers = new Vector();
      numbers.addElement(ownNumber);
      numbers.addElement(number);
      MainScreen.alert.setCaption(number);
      IMLoader.getSession().startCall(numbers, number, ownNumber, selectedLocation);
      MainScreen.showConnecting();
      IMLoader.setScreen(MainScreen.alert);
      // Stored with a space between code and number so findCountryIndex can split it again when a
      // recent number is picked.
      SelectionList.getInstance().addEntry(codes[countryGroup.getSelectedIndex()] + " " + numberField.getString(),
          countryGroup, numberField);
    } else if (c == helpCommand) {
      IMLoader.tryShowAlert(Strings.get(124), Strings.get(116), null, null, -2, this);
    } else if (c == backCommand) {
      IMLoader.setScreen(IMLoader.getMainScreen());
    } else if (c == historyCommand) {
      // Tells SelectionList to come back to this form when it is done.
      SelectionList.getInstance().returnScreen = this;
      IMLoader.setScreen(SelectionList.getInstance());
    }
  }

  /** Index of the longest code the number starts with, -1 if none. */
  public static int findCodeIndex(String number) {
    int found = -1;
    // Scans downward and replaces only on a strictly longer match. "+12645551234" matches both
    // "+1" and "+1264", and "+1264" wins. Among equal codes, the highest index is kept.
    for (int i = codes.length - 1; i >= 0; i--)
      if (number.startsWith(codes[i]) && (found == -1 || codes[i].length() > codes[found].length()))
        found = i;
    return found;
  }

  /** For "<code> <number>": index of the code before the first space. */
  public static int findCountryIndex(String entry) {
    int space = entry.indexOf(' ');
    // Text with no space is treated as a bare code.
    return indexOfCode(space == -1 ? entry : entry.substring(0, space));
  }

  /** Index of the exact dial code; the default country when it is unknown. */
  public static int indexOfCode(String code) {
    if (code != null)
      for (int i = codes.length - 1; i >= 0; i--)
        if (code.equals(codes[i]))
          return i;
    // A null or unknown code gives the default country rather than -1.
    return DEFAULT_COUNTRY;
  }

  public static String buildPhoneNumber(ChoiceGroup country, TextField number) {
    // Only the typed number is trimmed; the code comes from the selected country.
    return codes[country.getSelectedIndex()] + number.getString().trim();
  }

  public static Command makeCommand(String label) {
    return new Command(label, Command.SCREEN, 2);
  }

  /** Leaves d current, so the MIDlet shows it when it comes back. */
  public static void setReturnScreen(Displayable d) {
    IMLoader.setScreen(d);
  }

  /** Sends the MIDlet to the background. */
  public static void hide(Displayable d) {
    IMLoader.getDisplay().setCurrent(null);
  }

  /**
   * The start-up step: prepares the record store and reads back what earlier runs saved.
   */
  public static void initSettings() {
    // The records must be ready before any of the loads below.
    SettingsStore.initRecords();
    // A stored 1 means true; any other value means false.
    choiceShown = (SettingsStore.loadInt(19) == 1);
    choiceIndex = SettingsStore.loadInt(8);
    String[] recents = SettingsStore.getRecentNumbers();
    // The history command is offered only when at least one recent number was saved.
    historyEnabled = (recents != null && recents.length > 0);
  }

  public static boolean isBackupMode(int mode) {
    return mode == BACKUP_MODE;
  }
}
