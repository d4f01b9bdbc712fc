/*
 * Form for adding a phone-number contact, with a popup of Config's countries, a phone number field
 * and a name field. Its single instance is built on the first getInstance call and recorded by the
 * constructor. setNumber splits a number into country and local part to prefill the form, and
 * reset restores the saved country and clears both fields. On OK the input is checked, the
 * selected country code is joined to the number, and the session gets it as a new contact before
 * the main screen returns.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SkypeOutForm extends Form implements CommandListener {

  private ChoiceGroup countryGroup;
  private TextField nameField;
  private TextField numberField = new TextField(Strings.get(109), "", 50, TextField.PHONENUMBER);

  /**
   * Protocol code passed to onContactAdd; getInstance always builds the form with 'K'.
   */
  public char protocolCode = 'K';

  public Command okCommand = new Command(Strings.get(52), Command.OK, 1);
  public Command cancelCommand = new Command(Strings.get(32), Command.BACK, 2);

  private static SkypeOutForm instance;

  private SkypeOutForm(String label, char protocolCode) {
    super(label);
    // The constructor records the instance, so getInstance returns this same form from then on.
    instance = this;
    this.protocolCode = protocolCode;
    countryGroup = new ChoiceGroup(Strings.get(96), Choice.POPUP);
    nameField = new TextField(Strings.get(108), "", 50, TextField.ANY);
    fillCountries(countryGroup);
    selectCountry();
    append(countryGroup);
    append(numberField);
    append(nameField);
    addCommand(okCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  public static SkypeOutForm getInstance() {
    if (instance==null) {
      return new SkypeOutForm("SkypeOut contact", 'K');
    } else {
      return instance;
    }
  }

  /**
   * Selects the country whose code equals the saved 'ccode' setting of protocol 'K', or else
   * Config.DEFAULT_COUNTRY. The search runs from the end, so when a code appears more than once
   * the last index wins. Any exception, such as an index outside the list, is ignored and the
   * selection is left as it was.
   */
  private void selectCountry() {
    Hashtable settings = SettingsStore.loadSettings('K');
    String countryCode = (String)settings.get("ccode");
    try {
      int countryIndex = Config.DEFAULT_COUNTRY;
      if (countryCode!=null)
        for (int i = Config.codes.length-1; i>=0; i--)
        if (countryCode.equals(Config.codes[i])) {
        countryIndex = i;
        break;
      }
      countryGroup.setSelectedIndex(countryIndex, true);
    }
    catch (Exception e) {
    }
  }

  public final void reset() {
    selectCountry();
    nameField.setString("");
    numberField.setString("");
  }

  private static void fillCountries(ChoiceGroup cg) {
    for (int i = 0; i<Config.countryNames.length; i++) {
      cg.append(Config.countryNames[i], null);
    }
  }

  /**
   * A number without spaces that Config.findCodeIndex matches is split after that code's length;
   * with code "44", "447700" selects that country and leaves "7700". An unmatched number is kept
   * whole and takes its country from the active location entry. A number with a space keeps what
   * follows the first space. A runtime error shows an alert over the contacts screen and returns
   * false.
   */
  public final boolean setNumber(String number) {
    try {
      // A null number throws here and also ends in the alert; otherwise the alert shows the
      // trimmed text.
      number = number.trim();
      if (number.indexOf(' ')==-1) {
        int index = Config.findCodeIndex(number);
        if (index==-1) {
          int locationIndex = LocationList.getInstance().activeIndex;
          // The second element of the active location entry is parsed as the country list index; a
          // non-number, or no location at all, throws and shows the alert below.
          int countryCodeIndex = Integer.parseInt(((String[])LocationList.getInstance().locations.elementAt(locationIndex))[1]);
          countryGroup.setSelectedIndex(countryCodeIndex, true);
          numberField.setString(number);
        } else {
          countryGroup.setSelectedIndex(index, true);
          numberField.setString(number.substring(Config.codes[index].length()));
        }
      } else {
        numberField.setString(number.substring(number.indexOf(' ')+1));
        countryGroup.setSelectedIndex(Config.findCountryIndex(number), true);
      }
      return true;
    }
    catch (RuntimeException e) {
      IMLoader.tryShowAlert(Strings.get(114),
        number+Strings.get(118)+Strings.get(117),
        null, null, 3000, ContactPicker.getInstance().contactsScreen);
      return false;
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // Apply
    if (c==okCommand) {
      // The name is checked first, then the number for emptiness and Controller.isValidNumber.
      // Each failure shows an alert over this form and keeps the form open.
      if (nameField.getString().equals("")) {
        IMLoader.tryShowAlert(Strings.get(1), Strings.get(110), null, AlertType.INFO, 4000, this);
        return;
      }
      if (numberField.getString().equals("")||!Controller.isValidNumber(numberField.getString())) {
        IMLoader.tryShowAlert(Strings.get(1), Strings.get(168), null, AlertType.INFO, 4000, this);
        return;
      }
      // The stored phone is the selected country's code followed directly by the entered digits,
      // with no separator.
      String phone = Config.codes[countryGroup.getSelectedIndex()]+numberField.getString();

      IMLoader.getSession().onContactAdd(protocolCode, phone, nameField.getString(), null);
      IMLoader.setScreen(IMLoader.getMainScreen());
    }
    // Cancel
    else if (c==cancelCommand) {
      // Cancel returns to the main screen's add-contact list, not to the main screen itself.
      IMLoader.setScreen(IMLoader.getMainScreen().addContactList);
    }
  }

}
