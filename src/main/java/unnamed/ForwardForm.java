package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ForwardForm extends Config{

  /**
   * Stores itself in the static field so getInstance returns this object even when constructed
   * from elsewhere.
   */
  private ForwardForm(Vector contacts) {
    super();
    this.instance = this;
    this.setContacts(contacts);
    setTitle(Strings.get(129));
  }

  public final static ForwardForm getInstance() {
    if(instance == null)
      instance = new ForwardForm(new Vector());
    return instance;
  }

  public final void refreshFields() {
    LocationList.getInstance().fillChoiceGroup(locationGroup);
    locationGroup.setSelectedIndex(LocationList.getInstance().activeIndex, true);
    selectedLocation = locationGroup.getString(locationGroup.getSelectedIndex());
    int country=LocationList.getInstance().getActiveCountryIndex();
    // The active location code is used directly as the choice index, so it must match the order of
    // countryGroup entries.
    countryGroup.setSelectedIndex(country, true);
    numberField.setString(LocationList.getInstance().getActivePhone());
   }

  public final void setContacts(Vector contacts) {
    this.contacts = contacts;
    StringBuffer str = new StringBuffer();
    for(int i=0; i<contacts.size(); i++)
      str.append((i!=0?", ":"")+ ( (Contact2) contacts.elementAt(i)).nick);
    contactsItem.setLabel(str.toString());
  }

  /**
   * Deletes index 3 before 2 so the second delete still targets the intended item after the form
   * shifts.
   */
  public final void resetItems() {
    super.resetItems();
    delete(3);
    delete(2);
  }

 public final void commandAction(Command c, Displayable s) {

    if(c == okCommand) {
      // An empty number shows an alert and stops before any call is started.
      if(numberField.getString().compareTo("") == 0) {
        IMLoader.tryShowAlert(Strings.get(114), Strings.get(117), null, null, -2, this);
        return;
      }

      String pNumber = Config.buildPhoneNumber(countryGroup, numberField);
      // The first entry is always the caller's own number; each contact then adds one, so a size
      // of 2 means exactly one contact.
      Vector numbers = new Vector();
      numbers.addElement(pNumber);
      // the part of each contact id before '@' is its phone number
      for(Enumeration e = contacts.elements(); e.hasMoreElements();) {
        Contact2 c2 = (Contact2) e.nextElement();
        // An id without '@' makes indexOf return -1 and substring throw.
        numbers.addElement(c2.id.substring(0, c2.id.indexOf('@')));
      }

      MainScreen.alert.setCaption((numbers.size() == 2)?((Contact2) contacts.elementAt(0)).nick:Strings.get(130));
      String name = null;
      if(numbers.size() == 2)
        name = ( (Contact2) contacts.elementAt(0)).nick;
      else {
        StringBuffer str = new StringBuffer();
        for(int i=0; i<contacts.size(); i++)
          str.append((i!=0?", ":"")+ ( (Contact2) contacts.elementAt(i)).nick);
        name = str.toString();
      }
      IMLoader.getSession().startCall(numbers, name, pNumber, selectedLocation);
      MainScreen.showConnecting();
      IMLoader.setScreen(MainScreen.alert);
      // The history entry is "<country code> <number>", built from the raw field text rather than
      // pNumber.
      String newphone = new StringBuffer().append(Config.codes[countryGroup.getSelectedIndex()]).
                  append(" ").append(numberField.getString()).toString();
      SelectionList.getInstance().addEntry(newphone, countryGroup, numberField);

    }else if(c == helpCommand) {
      IMLoader.tryShowAlert(Strings.get(124), Strings.get(116), null, null, -2, this);
    }else {
      super.commandAction(c, s);
    }
  }

  private static ForwardForm instance = null;
  public Vector contacts;
}
