/*
 * Lets the user pick a phone number from the device address book and hands it to one of two forms,
 * chosen by mode. The first showContactList reads every contact on a background thread into a list
 * screen and records, in itemIndex, which Contact each row shows; later calls reuse the open list
 * without reading again. commandAction then fills in the number directly when the contact has
 * exactly one, or shows a second list of its numbers to choose from.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class ContactPicker implements CommandListener {
  // mode that hands the picked number to the call form
  public static int MODE_PRIMARY = 0;
  // mode that hands the picked number to the SkypeOut form
  public static int MODE_SECONDARY = 1;
  /**
   * Set by the constructor; getInstance creates a picker only while this is still null.
   */
  private static ContactPicker instance;
  public ContactList contactList;
  public List contactsScreen;
  public List numbersScreen;
  /**
   * Keys are row indexes as decimal strings ("0", "1", ...), given in the order rows are appended,
   * so a key matches the List index of its row.
   */
  public Hashtable itemIndex = new Hashtable();  
  /**
   * Set by showContactList and read by commandAction to decide which form receives the number.
   */
  private int mode;  
  private Command backCommand;
  public ContactPicker() {
    instance = this;
    
    contactsScreen = new List(Strings.get(112), List.IMPLICIT);
    numbersScreen = new List(Strings.get(113), List.IMPLICIT);
    backCommand = new Command(Strings.get(8), Command.BACK, 3);
    
    contactsScreen.addCommand(backCommand);
    numbersScreen.addCommand(backCommand);
    contactsScreen.setCommandListener(this);
    numbersScreen.setCommandListener(this);    
  }

  public final void showContactList(int theMode) {
    // Stored before either branch, so a reused list also follows the newly requested mode.
    mode = theMode;
    if (contactList != null) {
      IMLoader.setScreen(contactsScreen);
    } else {
      new Thread() {
        public final void run() {
          contactsScreen.deleteAll();
          
          PIM manager = PIM.getInstance();
          try {
              contactList = (ContactList)manager.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
          } catch (Throwable e) {
              IMLoader.tryShowAlert(Strings.get(114),
                      Strings.get(111), null, null, 
                      2000, Config.getInstance());
          }
          // Counts only contacts that got a row, so it always equals the index the next appended
          // row will have.
          int i = 0;
          try {          
            Enumeration items = contactList.items();
           
            while (items.hasMoreElements()) {
              Contact c = (Contact) items.nextElement();              
              // The formatted name is used when the list supports it and the contact has one;
              // otherwise the name is built from its parts.
              if(contactList.isSupportedField(Contact.FORMATTED_NAME) && c.countValues(Contact.FORMATTED_NAME) > 0) {
            	  String cName = c.getString(Contact.FORMATTED_NAME, 0);
            	  itemIndex.put(String.valueOf(i++), c);
                  contactsScreen.append(cName, null);
              } else {            
                  // build the name from its parts
                  String name = null;
                  String[] names = null;                  
                  try {
                      // With the standard PIM name indexes the parts are joined as prefix, given,
                      // family, other, each separated by one space; for example prefix "Dr", given
                      // "Ann", family "Lee" gives "Dr Ann Lee".
                      if(contactList.isSupportedField(Contact.NAME))
                      names = c.getStringArray(Contact.NAME, 0);
                      boolean hasPrevious = false;
                      StringBuffer sb = new StringBuffer();
                      if (names != null ) {
                      if (names[3] != null) {
                          sb.append(names[3]);
                          hasPrevious = true;
                      }
                      
                      if (names[1] != null) {
                          if (hasPrevious)
                              sb.append(' ');
                          sb.append(names[1]);
                          hasPrevious = true;
                      }

                      if (names[0] != null) {
                          if (hasPrevious)
                              sb.append(' ');                      
                          sb.append(names[0]);
                          hasPrevious = true;
                      }

                      if (names[2] != null) {
                          if (hasPrevious)
                              sb.append(' ');                      
                          sb.append(names[2]);                          
                      }
                  
                      // A contact with no name parts gets no row and no index entry, and i does
                      // not advance.
                      if (sb.length() != 0) {
                          name = sb.toString();
                          contactsScreen.append(name, null);
                          itemIndex.put(String.valueOf(i++), c);
                        }
                      }
                  } catch (IndexOutOfBoundsException ioobe) {
                  } catch (Throwable t) {
                      
                  }
              }
            }
          // The screen is shown only after all contacts have been read.
          IMLoader.setScreen(contactsScreen);          
          } catch (PIMException e) {
              // Read again at the next call, as if it never opened.
              contactList = null;
              IMLoader.tryShowAlert(Strings.get(114), Strings.get(111), null, null, 2000, Config.getInstance());
          } catch(Throwable t) {} 
        }      
      }.start();
    }
  }

  public static ContactPicker getInstance() {
    if (instance == null) {
      return new ContactPicker();
    }
    return instance;
  }

  public final void commandAction(Command c, Displayable d) {
    Contact pickedContact = null;
    if (c == List.SELECT_COMMAND) {
      if (d == contactsScreen) {
        // present the numbers of the selected contact
        numbersScreen.deleteAll();
        
        try {      
          // The selected row index is turned into the same string key used when rows were added.
          pickedContact = (Contact) itemIndex.get(String.valueOf(contactsScreen.getSelectedIndex()));
          // Exactly one number skips the numbers screen; a contact with none falls to the else
          // branch and shows an empty numbers screen.
          if (pickedContact.countValues(Contact.TEL) == 1) {
            String number = null;
            if (mode == MODE_PRIMARY) {
              // The form is reset before the number is set, and the screen switches only when
              // setNumber returns true.
              Config.getInstance().reset();
              number = pickedContact.getString(Contact.TEL, 0);
              if (Config.getInstance().setNumber(number)) {
                IMLoader.setScreen(Config.getInstance());
              }
            } else if (mode == MODE_SECONDARY) {
              SkypeOutForm.getInstance().reset();
              number = pickedContact.getString(Contact.TEL, 0);
              if (SkypeOutForm.getInstance().setNumber(number)) 
                IMLoader.setScreen(SkypeOutForm.getInstance());
            }
          } else {
            for (int i = 0; i < pickedContact.countValues(Contact.TEL); i++) {
              String number = pickedContact.getString(Contact.TEL, i);              
              numbersScreen.append(number, null);            
            }            
            IMLoader.setScreen(numbersScreen);
          }          
        } catch (Exception e) {
          }          
      } else if (d == numbersScreen) {
        // The numbers list holds the numbers themselves as row text, so the selected string is the
        // number.
        String pickedNumber = numbersScreen.getString(numbersScreen.getSelectedIndex());
        if (mode == MODE_PRIMARY) {
          Config.getInstance().reset();
          if (Config.getInstance().setNumber(pickedNumber)) {
            IMLoader.setScreen(Config.getInstance());
          }
        } else if (mode == MODE_SECONDARY) {
          SkypeOutForm.getInstance().reset();
          if (SkypeOutForm.getInstance().setNumber(pickedNumber)) 
            IMLoader.setScreen(SkypeOutForm.getInstance());
        }        
      }
    } else if (c == backCommand) {
      // Back from the contacts resets and returns to the form of the current mode; back from the
      // numbers returns to the contacts.
      if (d == contactsScreen) {
        if (mode == MODE_PRIMARY) {
          Config.getInstance().reset();
          IMLoader.setScreen(Config.getInstance());
        } else if (mode == MODE_SECONDARY) {
          SkypeOutForm.getInstance().reset();
          IMLoader.setScreen(SkypeOutForm.getInstance());
        }
      } else if (d == numbersScreen) {
        IMLoader.setScreen(contactsScreen);
      }
    }    
  }
}
