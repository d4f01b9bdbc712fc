/*
 * Shows the contact list as the main screen and keeps the Vector displayedIds aligned row for row
 * with the inherited list rows, where each id is either a contact key or a group name. Contact
 * store events arrive through an observer and are routed to updateContact, removeContact,
 * addGroupRow and clearList, which place rows with insertByStatus or insertByNick depending on
 * Config.sortMode. Connection and call events from EventHub swap the connected-only commands,
 * start or stop the connecting overlay, and write progress text into the shared static alert.
 * commandAction handles screen-wide commands first and then item commands against the selected
 * row, and refreshCommands rebuilds the item commands whenever the selection or the row count
 * changes.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Acts as its own CommandListener, so every menu command on the list, including the
 * List.SELECT_COMMAND that selectListener forwards, ends up in commandAction below.
 */
public final class MainScreen extends ItemList
    implements CommandListener
{

    /**
     * Assigned once in the static initializer, so the value already exists when the constructor
     * passes it to super.
     */
    public static String screenTitle;
    private Command openCommand;
    private Command callContactCommand;
    private Command callNumberCommand;
    private Command conferenceCallCommand;
    private Command hideCommand;
    private Command newContactCommand;
    private Command deleteCommand;
    private Command statusCommand;
    private Command connectCommand;
    private Command disconnectCommand;
    private Command helpCommand;
    private Command aboutCommand;
    private Command exitCommand;
    private Command infoCommand;
    private Command expandCommand;
    private Command collapseCommand;
    public Command accountCommand;
    private Command locationsCommand;
    private Command activeChatsCommand;
    /**
     * Entry i is the id of visible row i, either a contact key or a group name. Every row insert
     * or removal has to change this Vector at the same index, or item commands would act on the
     * wrong contact.
     */
    private Vector displayedIds;
    /**
     * Estimated from the screen height and the bold font height in the constructor, then copied
     * into visibleRows.
     */
    private int rowsPerPage;
    /**
     * Registered in showNotify and removed in hideNotify, so it only forwards selections while
     * this screen is visible.
     */
    private ActionItem selectListener;
    public List addContactList;
    private Command backCommand;
    public Image messageIcon = ImageCache.loadImage("/message.png");
    /**
     * Names of groups whose header shows the right arrow. The insert methods check this first and
     * divert a member contact into collapsedChildren instead of adding a row.
     */
    private Vector collapsedGroups;
    /**
     * Keys of contacts that have no row because their group is collapsed. expandGroup reads this
     * to reinsert them.
     */
    private Vector collapsedChildren;
    /**
     * Flips once a second while unread messages exist, and paint draws the message icon only on
     * the true half of each cycle.
     */
    private boolean blinkState;
    private Timer blinkTimer;
    private Overlay connectingOverlay;
    /**
     * Holds "No" when no balance is known or the service reports "-1". When getAccType() returns
     * 0, every call action compares against this value and refuses to dial.
     */
    private String callBalance;
    private String statusMessage;
    /**
     * Set while a connection attempt is running, so addCommands offers disconnect rather than
     * connect before the session reports itself connected.
     */
    private boolean connectInProgress;
    /**
     * Decides in selectLocation whether an incoming call is forwarded to the chosen number (false)
     * or simply answered (true).
     */
    private boolean callEnded;
    /**
     * Static and created in initCommands. showConnecting and onCallStatus write into it, so both
     * rely on a MainScreen having been constructed first.
     */
    public static TimedAlert alert = null;
    /**
     * Kept so callContact can tell whether it was reached from this one-off form and should return
     * to the list rather than to the form.
     */
    public Form choiceForm;

    static 
    {
        screenTitle = Strings.get(11);
    }

    public MainScreen()
    {
        super(screenTitle, 1);
        displayedIds = new Vector();
        rowsPerPage = 1;
        collapsedGroups = new Vector();
        collapsedChildren = new Vector();
        blinkState = false;
        blinkTimer = new Timer();
        connectingOverlay = new Overlay(Strings.get(46));
        callBalance = "No";
        statusMessage = "";
        connectInProgress = false;
        // Integer division by the bold line height plus 5 pixels of spacing. For example, a 320
        // pixel tall screen with a 16 pixel font gives 320 / 21 = 15 rows.
        rowsPerPage = getHeight() / (5 + Font.getFont(fontFace, Font.STYLE_BOLD, fontSize).getHeight());
        visibleRows = rowsPerPage;
        // Turns a selection on the list into the same path as the select command. The count check
        // stops an empty list from reaching the item code, which indexes displayedIds.
        selectListener = new ActionItem() {

            public final void onSelected()
            {
                if(IMLoader.getMainScreen().count > 0)
                    commandAction(List.SELECT_COMMAND, IMLoader.getMainScreen());
            }

        };
        // Built once and reused each time the new contact command is chosen. Entry 0 leads to the
        // contact form and entry 1 to the phone number path.
        addContactList = new List(Strings.get(52), List.IMPLICIT);
        addContactList.append(Strings.get(142), null);
        addContactList.append(Strings.get(143), null);
        backCommand = new Command(Strings.get(14), Command.BACK, 1);
        addContactList.addCommand(backCommand);
        // initCommands has to run before refreshCommands and addCommand, because until then the
        // Command fields are still null.
        initCommands();
        refreshCommands();
        setCommandListener(this);
        updateTitle();
        addCommand(connectCommand);
        // Status changes take the same path as additions, because updateContact removes the old
        // row and inserts it again at its sorted position.
        IMLoader.getContacts().addObserver(new CallbackAdapter() {

            public final void onContactAdded(Contact2 contact2)
            {
                updateContact(contact2);
            }

            public final void onStatusChanged(Contact2 contact2)
            {
                updateContact(contact2);
            }

            public final void onContactRemoved(Contact2 contact2)
            {
                removeContact(contact2);
            }

            public final void onCleared()
            {
                clearList();
            }

            public final void onGroupAdded(EntryGroup entrygroup)
            {
                addGroupRow(entrygroup.groupName);
            }

        }
);
        // Connection and call events from the session; each handler below adjusts commands, the
        // overlay or the call alert.
        EventHub.getInstance().addListener(new ChatListener() {

            // Reverses the disconnected command set. The active chats command is offered only when
            // the conversation list already reports unread messages.
            public final void onReady()
            {
                connectInProgress = false;
                removeCommand(connectCommand);
                addCommand(disconnectCommand);
                addCommand(callNumberCommand);
                addCommand(conferenceCallCommand);
                addCommand(newContactCommand);
                addCommand(statusCommand);
                if(ConversationList.getInstance().hasUnread)
                    addCommand(activeChatsCommand);
                // Closes the overlay that startConnectingOverlay opened in connect, which also
                // lets item commands work again.
                stopConnectingOverlay();
                updateTitle();
            }

            // Undoes what onReady added and restores the connect command, then reports the error
            // text.
            public final void onFatalError(String s)
            {
                connectInProgress = false;
                removeCommand(callNumberCommand);
                removeCommand(conferenceCallCommand);
                removeCommand(newContactCommand);
                removeCommand(disconnectCommand);
                removeCommand(statusCommand);
                removeCommand(activeChatsCommand);
                addCommand(connectCommand);
                stopConnectingOverlay();
                updateTitle();
                // The login error gets its own form, so the user can go straight to account setup;
                // any other error is shown as an alert with no timeout over the main screen.
                if(SkypeConnection.loginErrorMessage.equals(s))
                {
                    final Command okCommand = new Command("OK", Command.BACK, 1);
                    final Form errorForm2 = new Form("");
                    errorForm2.append(s);
                    errorForm2.addCommand(hideCommand);
                    errorForm2.addCommand(okCommand);
                    errorForm2.setCommandListener(new CommandListener() {

                        public final void commandAction(Command command, Displayable displayable)
                        {
                            // In this form the screen's hide command object is what leads to
                            // account setup, and OK returns to the list.
                            if(command == hideCommand)
                                IMLoader.setScreen(new AccountSetupForm(MainScreen.this, 'K'));
                            else
                            if(command == okCommand)
                                IMLoader.setScreen(MainScreen.this);
                        }

                    }
);
                    IMLoader.setScreen(errorForm2);
                } else
                {
                    IMLoader.tryShowAlert("", s, null, AlertType.ERROR, IMLoader.noTimeout, IMLoader.getMainScreen());
                }
            }

            // Only clears the collapse bookkeeping, so groups start expanded after the next login;
            // the rows themselves are not removed here.
            public final void onDisconnected(char c)
            {
                connectInProgress = false;
                collapsedGroups.removeAllElements();
                collapsedChildren.removeAllElements();
            }

            // "-1" is mapped to the "No" marker that the call checks compare against. Any other
            // value, for example "12.50", is stored as is and shown in the title.
            public final void onSubscription(String balance)
            {
                if(!balance.equals("-1"))
                    callBalance = balance;
                else
                    callBalance = "No";
                updateTitle();
            }

            // Ringing and routing only refresh the connecting text and return early, leaving
            // statusMessage unchanged. Any other state writes a message into the alert, and an
            // unrecognised state keeps the default text from string 126.
            public final void onCallStatus(String callState)
            {
                String s2 = Strings.get(126);
                if(callState.equals("routing") || callState.equals("ringing"))
                {
                    callEnded = false;
                    showConnecting();
                    return;
                } else
                if(callState.equals("inprogress"))
                {
                    s2 = "The conversation with '" + SkypeClient.callPartner + "' is in process";
                    callEnded = false;
                } else
                if(callState.equals("finished"))
                {
                    s2 = Strings.get(144);
                    callEnded = true;
                } else
                if(callState.equals("refused"))
                {
                    s2 = "The call to " + SkypeClient.callPartner + " is cancelled";
                    callEnded = true;
                } else
                if(callState.equals("missed"))
                    s2 = Strings.get(145);
                statusMessage = s2;
                alert.setText(statusMessage);
                alert.repaint();
            }

            // With no balance and an account type of 0 the call is rejected at once and explained;
            // otherwise the user is asked to accept and to pick a location to forward the call to.
            public final void onCallerId(final String caller)
            {
                if(callBalance.equals("No") && SettingsStore.getInstance().getAccType() == 0)
                {
                    Form form = new Form(Strings.get(114));
                    form.append("You have a missed call from " + caller + "\nPlease recharge your SkypeOut account to accept calls.");
                    // The call is declined before the form is shown, so the form only informs the
                    // user and offers chat.
                    IMLoader.getSession().answerCall(false, null);
                    final Command cancelCommand = new Command("Cancel", Command.BACK, 1);
                    final Command chatCommand = new Command(Strings.get(12), Command.ITEM, 1);
                    form.addCommand(cancelCommand);
                    // Chat is offered only for a caller whose id does not start with '+'.
                    if(caller.charAt(0) != '+')
                    {
                        form.append("\n\nYou can Chat with '" + caller + "'");
                        form.addCommand(chatCommand);
                    }
                    form.setCommandListener(new CommandListener() {

                        public final void commandAction(Command command, Displayable displayable)
                        {
                            if(command == cancelCommand)
                            {
                                IMLoader.setScreen(IMLoader.getMainScreen());
                            } else
                            if(command == chatCommand)
                            {
                                // Creates a contact from the caller id, adds it to the contact
                                // store, and opens a conversation with it in one step.
                                Contact2 contact2 = new Contact2('K', caller + "@skype.localhost", caller, (byte) 1, false);
                                IMLoader.getContacts().addItem(contact2);
                                IMLoader.getConversations().openChat(contact2);
                            }
                        }

                    }
);
                    IMLoader.setScreen(form);
                } else
                {
                    callEnded = false;
                    ConfirmForm confirmform = new ConfirmForm(Strings.get(146), Strings.get(147) + caller + Strings.get(148));
                    // The popup lists the name of every stored location, and the active location
                    // is preselected so that the automatic pick below uses it.
                    final ChoiceGroup group = new ChoiceGroup("Location:", ChoiceGroup.POPUP);
                    for(int i = 0; i < LocationList.getInstance().locations.size(); i++)
                        group.append(((String[])LocationList.getInstance().locations.elementAt(i))[0], null);

                    confirmform.append(group);
                    group.setSelectedIndex(LocationList.getInstance().activeIndex, true);
                    final Timer timer = new Timer();
                    // Picks the selected location automatically if the user does not answer in time
                    timer.schedule(new TimerTask() {

                        public final void run()
                        {
                            // Cancelling the timer inside its own task ends its background thread
                            // after the one scheduled run.
                            timer.cancel();
                            selectLocation(group, caller);
                        }

                    }
, 10000L);
                    confirmform.setCommandListener(new CommandListener() {

                        public final void commandAction(Command command, Displayable displayable)
                        {
                            // Both answers cancel the timer first, so the automatic pick cannot
                            // fire a second time after the user has already decided.
                            if(command == ConfirmForm.YES_COMMAND)
                            {
                                timer.cancel();
                                selectLocation(group, caller);
                            }
                            if(command == ConfirmForm.NO_COMMAND)
                            {
                                timer.cancel();
                                IMLoader.getSession().answerCall(false, null);
                                IMLoader.setScreen(IMLoader.getMainScreen());
                            }
                        }

                    }
);
                    IMLoader.setScreen(confirmform);
                }
            }

            // After a connection error the notice returns to the main screen and the error flag is
            // cleared. Otherwise the alert goes back to whatever screen is showing.
            public final void onNotice(String s)
            {
                Displayable displayable;
                if(SkypeConnection.hasError)
                {
                    displayable = IMLoader.getMainScreen();
                    SkypeConnection.hasError = false;
                } else
                {
                    displayable = Display.getDisplay(IMLoader.getInstance()).getCurrent();
                }
                IMLoader.tryShowAlert(null, s, null, AlertType.WARNING, -2, displayable);
            }

            // Each location entry is a String array of name, an index into Config.codes, and a
            // number. The dialled number is the code followed by the number, so {"Home", "3",
            // "5551234"} gives Config.codes[3] + "5551234". A non-numeric index makes parseInt
            // throw.
            private void selectLocation(ChoiceGroup choicegroup, String caller)
            {
                int i = choicegroup.getSelectedIndex();
                int j = Integer.parseInt(((String[])LocationList.getInstance().locations.elementAt(i))[1]);
                String number = Config.codes[j] + ((String[])LocationList.getInstance().locations.elementAt(i))[2];
                SkypeClient.callPartner = caller;
                String locationName = ((String[])LocationList.getInstance().locations.elementAt(i))[0];
                // When the call is still live it is forwarded and the alert shows progress. When
                // it has already ended it is answered and the flag is reset for the next call.
                if(!callEnded)
                {
                    IMLoader.getSession().forwardCall(true, caller, number, locationName);
                    showConnecting();
                    IMLoader.setScreen(alert);
                } else
                {
                    IMLoader.getSession().answerCall(true, null);
                    IMLoader.setScreen(alert);
                    callEnded = false;
                }
            }

        }
);
    }

    /**
     * Static so other classes can refresh the progress text; the text comes from the caller, the
     * own number and the location name stored as static fields.
     */
    public static void showConnecting()
    {
        String s = "Please wait while connecting '" + SkypeClient.callPartner + "' with '" + SkypeClient.ownNumber + "(" + SkypeClient.locationName + ")" + "'";
        alert.setText(s);
        alert.repaint();
    }

    /**
     * Draws the list first and then the message icon in the top right corner. The catch keeps a
     * failed icon draw from breaking the rest of the paint.
     */
    public final void paint(Graphics g)
    {
        super.paint(g);
        try
        {
            if(blinkState && IMLoader.getConversations().hasUnread)
                g.drawImage(messageIcon, getWidth() - 2, 1, Graphics.TOP | Graphics.RIGHT);
        }
        catch(Exception ignored) { }
    }

    /**
     * Screen-wide commands are handled in the first chain. There is no return after it, but the
     * item section further down only reacts to item commands and accountCommand, so a screen-wide
     * command passes through it without effect.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == statusCommand)
            new SettingsForm(IMLoader.getMainScreen(), 'K');
        else
        if(command == hideCommand)
        {
            Config.setReturnScreen(this);
            Config.hide(this);
        } else
        if(command == helpCommand)
            showHelp();
        else
        if(command == connectCommand)
            connect();
        else
        if(command == disconnectCommand)
            disconnect();
        else
        if(command == aboutCommand)
            showAbout();
        else
        if(command == exitCommand)
            IMLoader.getInstance().quit(true);
        else
        if(command == callNumberCommand)
        {
            // An account type of 0 with no balance cannot dial, so only the alert from string 97
            // is shown.
            if(callBalance.equals("No") && SettingsStore.getInstance().getAccType() == 0)
            {
                IMLoader.tryShowAlert("", Strings.get(97), null, null, 5000, this);
            } else
            {
                if(IMLoader.getSession().isConnected('K'))
                {
                    // If the phone contact API is available, the user first chooses between
                    // picking from the phone book and typing a number, and the number entry screen
                    // is loaded fresh before it is shown.
                    if(IMLoader.hasPimApi())
                    {
                        final ConfirmForm confirmForm = new ConfirmForm("", Strings.get(149));
                        confirmForm.setCommandListener(new CommandListener() {

                            public final void commandAction(Command command, Displayable displayable)
                            {
                                if(command == ConfirmForm.YES_COMMAND)
                                {
                                    IMLoader.tryShowAlert(Strings.get(150), "", null, null, -2, ContactPicker.getInstance().contactsScreen);
                                    ContactPicker.getInstance().showContactList(ContactPicker.MODE_PRIMARY);
                                } else
                                if(command == ConfirmForm.NO_COMMAND)
                                {
                                    Config.getInstance().load();
                                    IMLoader.setScreen(Config.getInstance());
                                }
                            }

                        }
);
                        IMLoader.setScreen(confirmForm);
                    } else
                    {
                        Config.getInstance().load();
                        IMLoader.setScreen(Config.getInstance());
                    }
                } else
                {
                    IMLoader.tryShowAlert("", Strings.get(98), null, null, 7000, this);
                }
            }
        } else
        if(command == conferenceCallCommand)
            showConferenceForm();
        else
        if(command == newContactCommand)
        {
            // The listener is set again each time the command is used, and it closes over this
            // screen so the back command returns here.
            if(IMLoader.getSession().isConnected('K'))
            {
                IMLoader.setScreen(addContactList);
                addContactList.setCommandListener(new CommandListener() {

                    public final void commandAction(Command command, Displayable displayable)
                    {
                        if(command == backCommand)
                        {
                            IMLoader.setScreen(MainScreen.this);
                        } else
                        if(addContactList.getSelectedIndex() == 0)
                        {
                            // Connection is checked again because the chooser list can stay open
                            // while the session drops.
                            if(IMLoader.getSession().isConnected('K'))
                                IMLoader.setScreen(new AccountForm("Skype contact", 'K'));
                            else
                                IMLoader.tryShowAlert("", Strings.get(53), null, AlertType.INFO, IMLoader.noTimeout, null);
                        } else
                        {
                            // The phone number path asks about the phone book only when the PIM
                            // API exists; otherwise it opens the reset number form directly.
                            if(IMLoader.hasPimApi())
                            {
                                final ConfirmForm confirmForm = new ConfirmForm("", Strings.get(149));
                                confirmForm.setCommandListener(new CommandListener() {

                                    public final void commandAction(Command command, Displayable displayable)
                                    {
                                        if(command == ConfirmForm.YES_COMMAND)
                                        {
                                            IMLoader.tryShowAlert(Strings.get(150), "", null, null, -2, ContactPicker.getInstance().contactsScreen);
                                            ContactPicker.getInstance().showContactList(ContactPicker.MODE_SECONDARY);
                                        } else
                                        if(command == ConfirmForm.NO_COMMAND)
                                        {
                                            SkypeOutForm.getInstance().reset();
                                            IMLoader.setScreen(SkypeOutForm.getInstance());
                                        }
                                    }

                                }
);
                                IMLoader.setScreen(confirmForm);
                            } else
                            {
                                SkypeOutForm.getInstance().reset();
                                IMLoader.setScreen(SkypeOutForm.getInstance());
                            }
                        }
                    }

                }
);
            } else
            {
                IMLoader.tryShowAlert("", Strings.get(53), null, AlertType.INFO, IMLoader.noTimeout, null);
            }
        } else
        if(command == locationsCommand)
            IMLoader.setScreen(LocationList.getInstance());
        // Item commands need a selected row; -1 means the list has no selection.
        int i = super.selected;
        if(i == -1)
            return;
        // Item commands only act while no overlay is shown
        boolean noOverlay = super.overlay == null;
        if(command == List.SELECT_COMMAND || command == expandCommand || command == collapseCommand)
        {
            if(noOverlay)
            {
                // A row id that has no contact in the store is a group header, so the select,
                // expand and collapse commands toggle that group.
                String s = (String)displayedIds.elementAt(i);
                Contact2 contact2 = IMLoader.getContacts().getItem(s);
                if(contact2 == null)
                {
                    if(collapsedGroups.contains(s))
                        expandGroup(s, i);
                    else
                        collapseGroup(s, i);
                } else
                if(!Config.choiceShown && contact2.status != 10 && contact2.status != 11)
                {
                    choiceForm = new Form("");
                    final Command okCommand = new Command("OK", Command.BACK, 1);
                    final Command backChoiceCommand = new Command("Back", Command.ITEM, 1);
                    final ChoiceGroup group_ = new ChoiceGroup(Strings.get(91), ChoiceGroup.EXCLUSIVE);
                    group_.append(Strings.get(92), null);
                    group_.append(Strings.get(93), null);
                    choiceForm.append(group_);
                    choiceForm.addCommand(okCommand);
                    choiceForm.addCommand(backChoiceCommand);
                    choiceForm.setCommandListener(new CommandListener() {

                        public final void commandAction(Command command, Displayable displayable)
                        {
                            if(command == okCommand)
                            {
                                Config.choiceShown = true;
                                SettingsStore.saveInt(1, 19);
                                Config.choiceIndex = group_.getSelectedIndex();
                                SettingsStore.saveInt(Config.choiceIndex, 8);
                                // Reads the row selected when OK is pressed, not the row captured
                                // when the form opened.
                                String s1 = (String)displayedIds.elementAt(selected);
                                Contact2 selectedContact = IMLoader.getContacts().getItem(s1);
                                if(Config.choiceIndex == 0 && selectedContact.status != 10 && selectedContact.status != 11)
                                    openChat(selected);
                                else
                                    callContact(s1);
                            } else
                            if(command == backChoiceCommand)
                                IMLoader.setScreen(MainScreen.this);
                        }

                    }
);
                    IMLoader.setScreen(choiceForm);
                } else
                if(Config.choiceIndex == 0 && contact2.status != 10 && contact2.status != 11)
                    openChat(i);
                else
                    callContact(s);
            }
        } else
        if(command == deleteCommand)
        {
            if(noOverlay)
            {
                // Delete and info ignore group header rows by requiring a contact behind the id.
                String s1 = (String)displayedIds.elementAt(i);
                if(IMLoader.getContacts().getItem(s1) != null)
                    confirmDelete(s1);
            }
        } else
        if(command == openCommand)
        {
            if(noOverlay)
                openChat(i);
        } else
        if(command == callContactCommand)
        {
            if(noOverlay)
                callContact((String)displayedIds.elementAt(i));
        } else
        if(command == infoCommand)
        {
            if(noOverlay)
            {
                String s2 = (String)displayedIds.elementAt(i);
                if(IMLoader.getContacts().getItem(s2) != null)
                    showInfo(i);
            }
        } else
        if(command == activeChatsCommand)
        {
            if(noOverlay)
                ChatWindow.getInstance().show(this);
        } else
        if(command == accountCommand)
            IMLoader.setScreen(new AccountSetupForm(this, 'K'));
    }

    /**
     * Ends the session and removes every command that needs a connection, and also drops the
     * overlay in case a connection attempt was still running.
     */
    public final void disconnect()
    {
        IMLoader.getSession().onDisconnect('K');
        removeCommand(disconnectCommand);
        addCommand(connectCommand);
        removeCommand(callNumberCommand);
        removeCommand(conferenceCallCommand);
        removeCommand(newContactCommand);
        removeCommand(statusCommand);
        removeCommand(activeChatsCommand);
        stopConnectingOverlay();
        updateTitle();
    }

    /**
     * Without stored credentials the account setup form opens instead. With them the connect call
     * reuses the stored personal message and the last status code, and onReady or onFatalError
     * later closes the overlay.
     */
    public final void connect()
    {
        if(SettingsStore.getInstance().hasCredentials('K'))
        {
            IMLoader.getSession().onConnect('K', SettingsStore.getInstance().getPsm('K'), IMLoader.getSession().lastStatusCode);
            removeCommand(connectCommand);
            addCommand(disconnectCommand);
            startConnectingOverlay();
        } else
        {
            IMLoader.setScreen(new AccountSetupForm(this, 'K'));
        }
    }

    /**
     * Adds the active chats command, because a conversation exists from this point on.
     */
    private void openChat(int i)
    {
        String s = (String)displayedIds.elementAt(i);
        Contact2 contact2 = IMLoader.getContacts().getItem(s);
        addCommand(activeChatsCommand);
        IMLoader.getConversations().openChat(contact2);
    }

    /**
     * Even a single contact is wrapped in a Vector, because ForwardForm takes a list of contacts
     * in the same way as the conference path.
     */
    public final void callContact(String s)
    {
        if(callBalance.equals("No") && SettingsStore.getInstance().getAccType() == 0)
        {
            Displayable displayable;
            // When reached from choiceForm the alert returns to the list, so the one-off choice
            // form is not shown again.
            if(IMLoader.getDisplay().getCurrent() == choiceForm)
                displayable = this;
            else
                displayable = IMLoader.getDisplay().getCurrent();
            IMLoader.tryShowAlert("", Strings.get(97), null, null, 4000, displayable);
        } else
        {
            Contact2 contact2 = IMLoader.getContacts().getItem(s);
            Vector vector = new Vector();
            vector.addElement(contact2);
            ForwardForm.getInstance().refreshFields();
            ForwardForm.getInstance().setContacts(vector);
            IMLoader.setScreen(ForwardForm.getInstance());
        }
    }

    /**
     * Offers every contact except those with status 6 in a multiple choice list, and passes the
     * ticked ones to ForwardForm.
     */
    private void showConferenceForm()
    {
        if(IMLoader.getSession().isConnected('K'))
        {
            if(callBalance.equals("No") && SettingsStore.getInstance().getAccType() == 0)
            {
                IMLoader.tryShowAlert("", Strings.get(97), null, null, 5000, this);
            } else
            {
                Vector vector = ItemCache.getAllItems();
                // Runs backwards so each removal cannot shift an unchecked element into the index
                // just visited. With status 6 at indexes 2 and 3, a forward loop would remove 2
                // and then skip the old 3.
                for(int i = vector.size() - 1; i >= 0; i--)
                    if(((Contact2)vector.elementAt(i)).status == 6)
                        vector.removeElementAt(i);

                if(vector.size() == 0)
                {
                    IMLoader.tryShowAlert("", Strings.get(151), null, AlertType.WARNING, 3000, this);
                } else
                {
                    final Command callCommand = new Command(Strings.get(86), Command.OK, 1);
                    Command cancelCommand = new Command(Strings.get(14), Command.BACK, 2);
                    final Form form = new Form(Strings.get(99));
                    final ChoiceGroup group_ = new ChoiceGroup(Strings.get(16), ChoiceGroup.MULTIPLE);
                    for(int j = 0; j < vector.size(); j++)
                        group_.append(((Contact2)vector.elementAt(j)).nick, null);

                    form.append(group_);
                    form.addCommand(callCommand);
                    form.addCommand(cancelCommand);
                    form.setCommandListener(new CommandListener() {

                        public final void commandAction(Command command, Displayable displayable)
                        {
                            if(command == cancelCommand)
                            {
                                IMLoader.setScreen(IMLoader.getMainScreen());
                                return;
                            }
                            // The flag array has the same order as the list built from the Vector,
                            // so flag k selects the contact at index k.
                            boolean selectedFlags[] = new boolean[vector.size()];
                            if(group_.getSelectedFlags(selectedFlags) == 0)
                            {
                                IMLoader.tryShowAlert("", "Please, choose at least one contact.", null, null, 4000, form);
                                return;
                            }
                            Vector vector1 = new Vector();
                            for(int k = 0; k < vector.size(); k++)
                                if(selectedFlags[k])
                                    vector1.addElement(vector.elementAt(k));

                            ForwardForm.getInstance().refreshFields();
                            ForwardForm.getInstance().setContacts(vector1);
                            IMLoader.setScreen(ForwardForm.getInstance());
                        }

                    }
);
                    IMLoader.setScreen(form);
                }
            }
        } else
        {
            IMLoader.tryShowAlert("", Strings.get(98), null, null, 7000, this);
        }
    }

    /**
     * Marks the group, switches its arrow, and moves every member row into collapsedChildren.
     */
    private void collapseGroup(String s, int i)
    {
        collapsedGroups.addElement(s);
        replaceItem(i, s, ImageCache.getCachedImage("arrow_right"));
        for(int j = 0; j < displayedIds.size(); j++)
        {
            String s1 = (String)displayedIds.elementAt(j);
            if(s1 != null && IMLoader.getContacts().getItem(s1) != null && IMLoader.getContacts().getItem(s1).group.equals(s))
            {
                collapsedChildren.addElement(s1);
                removeAt(j);
                // After a removal the next row slides into index j, so j is stepped back to test
                // it. With rows [G, a, b] both in G, removing a at 1 puts b at 1, and the loop
                // checks index 1 again.
                j--;
            }
        }

        refreshCommands();
    }

    /**
     * The group must leave collapsedGroups before its members are reinserted, or updateContact
     * would send them straight back into collapsedChildren.
     */
    private void expandGroup(String s, int i)
    {
        collapsedGroups.removeElement(s);
        replaceItem(i, s, ImageCache.getCachedImage("arrow_down"));
        // Walks backwards because each restored key is removed from the Vector being walked. Going
        // through updateContact puts every member back at its sorted place rather than at the end.
        for(int j = collapsedChildren.size() - 1; j >= 0; j--)
        {
            String s1 = (String)collapsedChildren.elementAt(j);
            if(IMLoader.getContacts().getItem(s1) != null && IMLoader.getContacts().getItem(s1).group.equals(s))
            {
                updateContact(IMLoader.getContacts().getItem(s1));
                collapsedChildren.removeElement(collapsedChildren.elementAt(j));
            }
        }

        refreshCommands();
    }

    /**
     * Setting the inherited overlay also blocks the item commands, which check for a null overlay
     * before acting.
     */
    public final void startConnectingOverlay()
    {
        connectInProgress = true;
        connectingOverlay.owner = this;
        super.overlay = connectingOverlay;
        connectingOverlay.start();
        repaint();
    }

    public final void stopConnectingOverlay()
    {
        connectInProgress = false;
        connectingOverlay.stop();
        super.overlay = null;
        repaint();
    }

    /**
     * Removes the contact's row if it has one, then inserts it again at its sorted place. With
     * Config.hideOffline a status 6 contact without unread messages is only removed. removeAt
     * ignores -1, so new contacts pass through the same steps.
     */
    public final synchronized void updateContact(Contact2 contact2)
    {
        if(null == contact2)
            return;
        int i = displayedIds.indexOf(contact2.getKey());
        if(Config.hideOffline && contact2.status == 6 && !IMLoader.getConversations().hasUnreadMessages(IMLoader.getContacts().getItem(contact2.getKey())))
        {
            removeAt(i);
            return;
        }
        if(i != -1)
        {
            Contact2 shown = IMLoader.getContacts().getItem((String)displayedIds.elementAt(i));
            if(shown.status != contact2.status)
                return;
        }
        // A contact that moves keeps the highlight when it had it
        boolean moveSelection = i != -1 && i == super.selected;
        removeAt(i);
        if(Config.sortMode == 0)
            insertByStatus(contact2);
        else
        if(Config.sortMode == 1)
            insertByNick(contact2);
        if(moveSelection)
        {
            int newIndex = displayedIds.indexOf(contact2.getKey());
            // Back in its own row it only pushed the highlight one down; elsewhere the list walks to it
            if(newIndex == super.selected - 1)
                super.selected = newIndex;
            else
                setSelected(newIndex);
        }
        // A count of 1 means the list has just gained its first row, so the item commands have to
        // be added now.
        if(count == 1)
            refreshCommands();
    }

    // Inserts the contact after the last entry whose status ranks before its own
    private synchronized void insertByStatus(Contact2 contact2)
    {
        if(collapsedGroups.contains(contact2.group))
        {
            collapsedChildren.addElement(contact2.getKey());
            return;
        }
        int i = 0;
        if(Config.groupByAccount && displayedIds.contains(contact2.group))
            i = displayedIds.indexOf(contact2.group) + 1;
        if(contact2.status == 2 || contact2.status == 4)
        {
            // Starts just before the group start, so a group with no higher ranked rows puts the
            // contact first. In [G, a(1), b(2)], a new status 2 contact moves k to 1 because of a,
            // and is inserted at 2, ahead of b.
            int k = i - 1;
            for(int i1 = i; i1 < displayedIds.size(); i1++)
            {
                String s2 = (String)displayedIds.elementAt(i1);
                if(s2 != null && IMLoader.getContacts().getItem(s2) != null && (IMLoader.getContacts().getItem(s2).status == 1 || IMLoader.getContacts().getItem(s2).status == 7 || IMLoader.getContacts().getItem(s2).status == 5) && (!Config.groupByAccount || IMLoader.getContacts().getItem(s2).group.equals(contact2.group)))
                    k = i1;
            }

            i = k + 1;
        } else
        if(contact2.status == 3)
        {
            int l = i - 1;
            for(int j1 = i; j1 < displayedIds.size(); j1++)
            {
                String s3 = (String)displayedIds.elementAt(j1);
                if(s3 != null && IMLoader.getContacts().getItem(s3) != null && (IMLoader.getContacts().getItem(s3).status == 1 || IMLoader.getContacts().getItem(s3).status == 7 || IMLoader.getContacts().getItem(s3).status == 5 || IMLoader.getContacts().getItem(s3).status == 2 || IMLoader.getContacts().getItem(s3).status == 4) && (!Config.groupByAccount || IMLoader.getContacts().getItem(s3).group.equals(contact2.group)))
                    l = j1;
            }

            i = l + 1;
        } else
        if(contact2.status == 10 || contact2.status == 11)
        {
            int i1 = i - 1;
            for(int k1 = i; k1 < displayedIds.size(); k1++)
            {
                String s4 = (String)displayedIds.elementAt(k1);
                if(s4 != null && IMLoader.getContacts().getItem(s4) != null && (IMLoader.getContacts().getItem(s4).status == 1 || IMLoader.getContacts().getItem(s4).status == 5 || IMLoader.getContacts().getItem(s4).status == 7 || IMLoader.getContacts().getItem(s4).status == 2 || IMLoader.getContacts().getItem(s4).status == 4 || IMLoader.getContacts().getItem(s4).status == 3) && (!Config.groupByAccount || IMLoader.getContacts().getItem(s4).group.equals(contact2.group)))
                    i1 = k1;
            }

            i = i1 + 1;
        } else
        if(contact2.status == 6)
        {
            int j = i - 1;
            for(int j1 = i; j1 < displayedIds.size(); j1++)
            {
                String s = (String)displayedIds.elementAt(j1);
                if(s != null && IMLoader.getContacts().getItem(s) != null && IMLoader.getContacts().getItem(s).status != 6 && (!Config.groupByAccount || IMLoader.getContacts().getItem(s).group.equals(contact2.group)))
                    j = j1;
            }

            i = j + 1;
        }
        displayedIds.insertElementAt(contact2.getKey(), i);
        if(collapsedGroups.contains(contact2.group))
        {
            collapsedChildren.addElement(contact2.getKey());
            return;
        }
        insertItem(i, contact2.nick, ImageCache.getContactIcon(contact2));
        // A row inserted at the selected index changes what the selection points to, so the item
        // commands are rebuilt.
        if(i == super.selected)
            refreshCommands();
    }

    // Inserts the contact alphabetically by nick, offline contacts last
    private synchronized void insertByNick(Contact2 contact2)
    {
        if(collapsedGroups.contains(contact2.group))
        {
            collapsedChildren.addElement(contact2.getKey());
            return;
        }
        int i = 0;
        if(Config.groupByAccount && displayedIds.contains(contact2.group))
            i = displayedIds.indexOf(contact2.group) + 1;
        Contact2 current = null;
        // The scan stops at the first row without a contact, such as the next group header, or
        // with grouping on, at a contact from another group. In [G, ann, Zed, bob(6)], an online
        // "Carl" passes ann and stops before Zed, because the compare ignores case.
        for(int j = i; j < displayedIds.size(); j++)
        {
            String s1 = (String)displayedIds.elementAt(j);
            current = IMLoader.getContacts().getItem(s1);
            if(current == null)
                break;
            if(Config.groupByAccount && current.group.equals(contact2.group) || !Config.groupByAccount)
            {
                if(contact2.status != 6)
                {
                    if(current.status == 6)
                    {
                        i = j;
                        break;
                    }
                    if(current.nick.toLowerCase().compareTo(contact2.nick.toLowerCase()) > 0)
                    {
                        i = j;
                        break;
                    }
                    i = j + 1;
                    continue;
                }
                // A status 6 contact moves past every row of the run and lands at its end.
                i = j + 1;
                continue;
            }
            break;
        }

        displayedIds.insertElementAt(contact2.getKey(), i);
        insertItem(i, contact2.nick, ImageCache.getContactIcon(contact2));
        if(i == super.selected)
            refreshCommands();
    }

    /**
     * After the row is removed, the group is considered empty when its header is the last row or
     * the next row is not a contact. Then the header is removed and the group is dropped from the
     * contact store. In [G1, x, G2], removing x empties G1.
     */
    private synchronized void removeContact(Contact2 contact2)
    {
        if(null == contact2)
            return;
        int i = displayedIds.indexOf(contact2.getKey());
        removeAt(i);
        if(collapsedChildren.contains(contact2.getKey()))
            collapsedChildren.removeElement(contact2.getKey());
        int j = displayedIds.indexOf(contact2.group);
        if(j == -1)
            return;
        if(j + 1 >= displayedIds.size() || IMLoader.getContacts().getItem((String)displayedIds.elementAt(j + 1)) == null)
        {
            removeGroupRow(contact2.group);
            IMLoader.getContacts().removeGroup(IMLoader.getContacts().findGroup(contact2.group));
        }
    }

    /**
     * Removes from the end so indexes stay valid. removeAt also empties displayedIds, and the list
     * becomes empty at the last step, so the commands are refreshed.
     */
    public final void clearList()
    {
        if(super.count <= 0)
            return;
        for(int i = super.count - 1; i >= 0; i--)
            removeAt(i);

    }

    /**
     * Keeps the row text and replaces only the icon, taking it from the stored contact with the
     * same key. Contacts that have no row are skipped.
     */
    public final void refreshIcon(Contact2 contact2)
    {
        int i = displayedIds.indexOf(contact2.getKey());
        if(i == -1)
        {
            return;
        } else
        {
            Image image = ImageCache.getContactIcon(IMLoader.getContacts().getItem(contact2.getKey()));
            replaceItem(i, getItem(i), image);
            return;
        }
    }

    private void showInfo(int i)
    {
        String s = (String)displayedIds.elementAt(i);
        new InfoForm(this, IMLoader.getContacts().getItem(s));
    }

    /**
     * Sends every stored contact through updateContact, so the hide rule, collapsed groups and the
     * sort mode all apply to the first fill.
     */
    public final void loadContacts()
    {
        Enumeration enumeration = IMLoader.getContacts().keys();
        while(enumeration.hasMoreElements()) 
        {
            Object key = enumeration.nextElement();
            Contact2 contact2 = (Contact2)IMLoader.getContacts().get(key);
            updateContact(contact2);
        }
    }

    private void initCommands()
    {
        // On platforms whose name starts with "SE", open, expand and collapse are SCREEN commands
        // instead of BACK commands. The priorities set their order in the menu.
        int openType = Command.BACK;
        if(IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE"))
            openType = Command.SCREEN;
        openCommand = new Command(Strings.get(12), openType, 20);
        callContactCommand = new Command(Strings.get(86), Command.SCREEN, 30);
        callNumberCommand = new Command(Strings.get(87), Command.SCREEN, 33);
        activeChatsCommand = new Command("Active Chats", Command.SCREEN, 34);
        conferenceCallCommand = new Command(Strings.get(99), Command.SCREEN, 35);
        connectCommand = new Command(Strings.get(18), Command.SCREEN, 32);
        disconnectCommand = new Command(Strings.get(19), Command.SCREEN, 82);
        statusCommand = new Command(Strings.get(20), Command.SCREEN, 36);
        newContactCommand = new Command(Strings.get(52), Command.SCREEN, 40);
        deleteCommand = new Command(Strings.get(51), Command.SCREEN, 60);
        infoCommand = new Command(Strings.get(13), Command.SCREEN, 70);
        expandCommand = new Command(Strings.get(74), openType, 20);
        collapseCommand = new Command(Strings.get(75), openType, 20);
        hideCommand = new Command(Strings.get(21), Command.SCREEN, 90);
        locationsCommand = new Command("Locations", Command.SCREEN, 91);
        helpCommand = new Command(Strings.get(23), Command.SCREEN, 100);
        aboutCommand = new Command(Strings.get(22), Command.SCREEN, 120);
        exitCommand = new Command(Strings.get(10), Command.SCREEN, 130);
        accountCommand = new Command(Strings.get(94), Command.SCREEN, 1);
        // The shared call alert swaps its OK command for cancel. Cancel declines the call, returns
        // to the list and blanks the text, so no stale message is shown next time.
        alert = new TimedAlert("", Strings.get(152), IMLoader.getMainScreen());
        alert.removeCommand(alert.okCommand);
        alert.addCommand(alert.cancelCommand);
        alert.setCommandListener(new CommandListener() {

            public final void commandAction(Command command, Displayable displayable)
            {
                if(command == alert.cancelCommand)
                {
                    IMLoader.getSession().answerCall(false, null);
                    IMLoader.setScreen(IMLoader.getMainScreen());
                    alert.setText("");
                    alert.repaint();
                }
            }

        }
);
    }

    /**
     * The screen-wide commands are added each time, and exactly one of connect or disconnect is
     * added. Item commands depend on the selected row: headers get expand or collapse, and
     * contacts get call, info and delete, plus open unless their status is 10 or 11.
     */
    private void addCommands()
    {
        addCommand(hideCommand);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        addCommand(exitCommand);
        addCommand(locationsCommand);
        if(IMLoader.getSession().isConnected('K') || connectInProgress)
            addCommand(disconnectCommand);
        else
            addCommand(connectCommand);
        int i = super.selected;
        if(i == -1 || displayedIds.size() == 0)
            return;
        String s = (String)displayedIds.elementAt(i);
        Contact2 contact2 = IMLoader.getContacts().getItem(s);
        if(contact2 == null)
        {
            if(collapsedGroups.contains(s))
                addCommand(expandCommand);
            else
                addCommand(collapseCommand);
            return;
        }
        if(contact2.status != 10 && contact2.status != 11)
            addCommand(openCommand);
        addCommand(callContactCommand);
        addCommand(infoCommand);
        addCommand(deleteCommand);
    }

    /**
     * Removes only the item commands; the screen-wide ones stay in place.
     */
    private void removeCommands()
    {
        removeCommand(expandCommand);
        removeCommand(collapseCommand);
        removeCommand(openCommand);
        removeCommand(callContactCommand);
        removeCommand(infoCommand);
        removeCommand(deleteCommand);
    }

    /**
     * Removing before adding means commands left from the previous selection, such as expand on a
     * header, never stay once a contact is selected.
     */
    public final void refreshCommands()
    {
        removeCommands();
        addCommands();
    }

    public final void showNotify()
    {
        super.showNotify();
        addListener(selectListener);
        blinkState = true;
        // A new Timer is needed on every show because hideNotify cancels the previous one, and a
        // cancelled Timer cannot schedule again.
        blinkTimer = new Timer();
        blinkTimer.schedule(new TimerTask() {

            public final void run()
            {
                if(ConversationList.getInstance().hasUnread)
                {
                    // Repaints only the 25 by 20 pixel area in the top right corner where the icon
                    // is drawn, once a second while unread messages exist.
                    repaint(getWidth() - 25, 1, 25, 20);
                    blinkState = !blinkState;
                }
            }

        }
, 1000L, 1000L);
        // Resumes the overlay animation that hideNotify paused, when a connection attempt is still
        // showing.
        if(super.overlay != null && !connectingOverlay.isRunning())
            connectingOverlay.start();
    }

    /**
     * Stops blinking and the timer and pauses the overlay, so nothing keeps running while another
     * screen is shown. The catch covers a timer that is already null.
     */
    public final void hideNotify()
    {
        removeListener(selectListener);
        blinkState = false;
        try
        {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        catch(Exception ignored) { }
        if(super.overlay != null && connectingOverlay.isRunning())
            connectingOverlay.pause();
    }

    /**
     * Accepts -1 so that callers can pass an indexOf result directly. The list row and the id are
     * removed at the same index, which keeps the two aligned.
     */
    private void removeAt(int i)
    {
        if(i == -1)
        {
            return;
        } else
        {
            super.remove(i);
            displayedIds.removeElementAt(i);
            if(super.count == 0)
                refreshCommands();
            return;
        }
    }

    private void addItem(String s, Image image)
    {
        super.append(s, image);
    }

    private void insertItem(int i, String s, Image image)
    {
        super.insert(i, s, image);
    }

    private void replaceItem(int i, String s, Image image)
    {
        super.set(i, s, image);
    }

    /**
     * Group headers are appended at the end with the expanded arrow, and contacts are later
     * inserted after them.
     */
    private void addGroupRow(String s)
    {
        displayedIds.addElement(s);
        addItem(s, ImageCache.getCachedImage("arrow_down"));
        refreshCommands();
    }

    private void removeGroupRow(String s)
    {
        int i = displayedIds.indexOf(s);
        if(i >= 0)
            removeAt(i);
        refreshCommands();
    }

    /**
     * On yes the contact is removed on the server and from the local store, and its history is
     * trimmed under the hash of its key. Both answers return to the list.
     */
    private void confirmDelete(final String id)
    {
        final Contact2 contact2 = IMLoader.getContacts().getItem(id);
        ConfirmForm confirmform = new ConfirmForm(Strings.get(48), Strings.get(49) + " \"" + contact2.nick + "\" " + Strings.get(107));
        confirmform.setCommandListener(new CommandListener() {

            public final void commandAction(Command command, Displayable displayable)
            {
                if(command == ConfirmForm.YES_COMMAND)
                {
                    IMLoader.getSession().onContactRemove('K', contact2.id);
                    IMLoader.getContacts().removeItem(contact2);
                    ChatHistory.trimContact(contact2.trType, contact2.getKey().hashCode(), true);
                }
                IMLoader.setScreen(IMLoader.getMainScreen());
            }

        }
);
        IMLoader.setScreen(confirmform);
    }

    /**
     * Called when the selection moves, so the item commands always match the highlighted row.
     */
    public final void onNavigated()
    {
        refreshCommands();
    }

    private void showAbout()
    {
        try
        {
            // Built from the version and vendor properties of the application descriptor plus
            // fixed strings. The surrounding catch means a failure leaves the current screen
            // showing.
            String s = new StringBuffer().append("IM+ for Skype v.").append(IMLoader.getInstance().readAppProperty("MIDlet-Version")).append("\nwww.im-vendor.example").append("\n© ").append(IMLoader.getInstance().readAppProperty("MIDlet-Vendor")).append(Strings.get(155)).append(Strings.get(154)).append(Strings.get(156)).toString();
            final Command okCommand = new Command(Strings.get(32), Command.BACK, 1);
            final Command browseCommand = new Command(Strings.get(154), Command.SCREEN, 2);
            final Form aboutForm = new Form(Strings.get(153));
            aboutForm.append(s);
            aboutForm.addCommand(okCommand);
            aboutForm.addCommand(browseCommand);
            aboutForm.setCommandListener(new CommandListener() {

                public final void commandAction(Command command, Displayable displayable)
                {
                    if(command == okCommand)
                    {
                        IMLoader.setScreen(IMLoader.getMainScreen());
                    } else
                    if(command == browseCommand)
                    {
                        try
                        {
                            // Failures to open the page are ignored, and the about form stays on
                            // screen.
                            Platform.openUrl("http://wap.im-vendor.example");
                        }
                        catch(Exception ignored) { }
                    }
                }

            }
);
            IMLoader.setScreen(aboutForm);
        }
        catch(Exception ignored) { }
    }

    private static void showHelp()
    {
        new MainMenu();
    }

    /**
     * Joins the status text with the balance and the active location. With status text S, balance
     * "12.50" and location "Home" this gives "S | 12.50 X | Home", where X is string 95. The
     * balance part appears only while connected, and the location part only when its name is not
     * empty.
     */
    public final void updateTitle()
    {
        String s = Contact2.getStatusText(IMLoader.getSession().getStatusCode());
        if(IMLoader.getSession().isConnected('K'))
            s = s + " | " + callBalance + " " + Strings.get(95);
        if(!LocationList.getInstance().getActiveName().equals(""))
            s = s + " | " + LocationList.getInstance().getActiveName();
        setHeading(s);
    }

    /**
     * Lets other classes show the connected state without going through connect.
     */
    public final void showDisconnectCommand()
    {
        removeCommand(connectCommand);
        addCommand(disconnectCommand);
    }

    /**
     * Used by other classes to take away or give back the active chats command as conversations
     * change.
     */
    public final void hideActiveChats()
    {
        removeCommand(activeChatsCommand);
    }

    public final void showActiveChats()
    {
        addCommand(activeChatsCommand);
    }



}
