package unnamed;

/**
 * The UI text table. Every text the screens show by number comes from here.
 *
 * The table is a static array so that get(int) works before the instance is made (static
 * initialisers of ConfirmForm, MainMenu and MainScreen read it). Some entries are pieces that
 * callers join with other text; their leading and trailing spaces matter. Empty entries have
 * no caller and only keep the numbering whole.
 */
public final class Strings {

    /** The instance IMLoader makes first thing at start-up. */
    public static Strings instance;

    /** The home page the main menu opens. */
    public static final String homeUrl = "http://www.messenger.example";

    /** The place in a text where format(int, String) puts its argument. */
    private static final String PLACEHOLDER = "%1";

    /**
     * The array index is the text number that callers pass to get(int), so entries may only be
     * appended: removing or moving one shifts every later number. Equal texts, such as "Back" at
     * 8, 14 and 32, are kept as separate numbers so that each can change alone. Entries marked as
     * pieces keep their spaces; 118 starts and ends with one because it sits between a number and
     * 117. The table holds 169 entries, 0 to 168.
     */
    private static final String[] TEXTS = {
        /* 0 */ "Wrong key",
        /* 1 */ "Error",
        // 2-7: status names (Contact2.getStatusText: code 1 -> 2 ... code 5 -> 6, others -> 7)
        /* 2 */ "Online",
        /* 3 */ "Away",
        /* 4 */ "Do not disturb",
        /* 5 */ "Not available",
        /* 6 */ "Invisible",
        /* 7 */ "Offline",
        /* 8 */ "Back",
        // 9 and 50: the two commands of ConfirmForm and of the start-up notice
        /* 9 */ "Yes",
        /* 10 */ "Exit",
        /* 11 */ "Contacts",
        /* 12 */ "Chat",
        /* 13 */ "Info",
        /* 14 */ "Back",
        /* 15 */ "Send",
        /* 16 */ "Choose contacts",
        /* 17 */ "New message from %1",
        /* 18 */ "Connect",
        /* 19 */ "Disconnect",
        /* 20 */ "Set status",
        /* 21 */ "Hide",
        /* 22 */ "About",
        /* 23 */ "Help",
        /* 24 */ "Save",
        /* 25 */ "User name",
        /* 26 */ "Password",
        /* 27 */ "",
        /* 28 */ "",
        /* 29 */ "",
        /* 30 */ "",
        /* 31 */ "",
        /* 32 */ "Back",
        /* 33 */ "Activate",
        /* 34 */ "Enter your registration key:",
        /* 35 */ "The key must be %1 characters long, letters a-z and digits only.",
        /* 36 */ "Contact info",
        /* 37 */ "Nickname",
        /* 38 */ "User name",
        /* 39 */ "Status",
        /* 40 */ "My status",
        /* 41 */ "Save",
        /* 42 */ "Getting started",
        /* 43 */ "Choose Connect; the first time it asks for your user name and password. "
                + "Under Locations, add the phone number where you want to take calls.",
        /* 44 */ "No key yet? Choose Trial to try the program first.",
        /* 45 */ "This is an unofficial third-party client. It is not made or supported by the "
                + "operator of the messaging service it connects to.\n\n"
                + "Your messages and calls go through a relay server. Using the program may "
                + "cost you data and call charges from your network operator.\n\n"
                + "Do you accept this? Choose Yes to accept and go on, or No to quit.",
        /* 46 */ "Connecting...",
        /* 47 */ "Me",
        /* 48 */ "Delete contact",
        // 49 and 107 enclose a nick: 49 + " \"nick\" " + 107
        /* 49 */ "Delete",
        /* 50 */ "No",
        /* 51 */ "Delete",
        /* 52 */ "Add contact",
        /* 53 */ "Please connect first to add contacts.",
        /* 54 */ "Trial",
        /* 55 */ "History",
        /* 56 */ "",
        /* 57 */ "Delete all saved messages with this contact?",
        /* 58 */ "Delete history",
        /* 59 */ "",
        /* 60 */ "",
        /* 61 */ "",
        /* 62 */ "Clear history",
        /* 63 */ "The history is empty.",
        /* 64 */ "",
        /* 65 */ "",
        /* 66 */ "Message",
        /* 67 */ "",
        /* 68 */ "",
        /* 69 */ "",
        /* 70 */ "",
        /* 71 */ "Network access was denied. Please allow the program to use the network "
                + "and start it again.",
        /* 72 */ "Contacts",
        /* 73 */ "Group",
        /* 74 */ "Expand",
        /* 75 */ "Collapse",
        /* 76 */ "",
        /* 77 */ "Write",
        /* 78 */ "",
        /* 79 */ "",
        /* 80 */ "",
        /* 81 */ "Home page",
        /* 82 */ "Please enter a user name.",
        /* 83 */ "Mood message",
        /* 84 */ "On mobile",
        /* 85 */ "Close chat",
        /* 86 */ "Call",
        /* 87 */ "Call number",
        /* 88 */ "",
        /* 89 */ "",
        /* 90 */ "",
        /* 91 */ "When I select a contact",
        /* 92 */ "Chat",
        /* 93 */ "Call",
        /* 94 */ "Account",
        // 95 follows the call balance in the title: "Online | 120 minutes", "Online | No minutes"
        /* 95 */ "minutes",
        /* 96 */ "Country",
        /* 97 */ "You have no call minutes. Please top up your account to make calls.",
        /* 98 */ "Please connect first to make calls.",
        /* 99 */ "Conference call",
        /* 100 */ "Account type",
        /* 101 */ "Standard",
        /* 102 */ "Unlimited",
        /* 103 */ "",
        /* 104 */ "Please enter your user name and password.",
        /* 105 */ "\nSaved messages will be shown here.",
        /* 106 */ "",
        /* 107 */ "from your contact list?",
        /* 108 */ "Name",
        /* 109 */ "Phone number",
        /* 110 */ "Please enter a name.",
        /* 111 */ "Cannot open the address book.",
        /* 112 */ "Address book",
        /* 113 */ "Choose number",
        /* 114 */ "Attention",
        /* 115 */ "",
        /* 116 */ "Choose the location where you are now and press OK. The server first calls "
                + "your phone at that location, then connects you with your contact.",
        // 117 is shown alone, and after 118: number + 118 + 117
        /* 117 */ "Please enter a valid phone number.",
        /* 118 */ " has a wrong format. ",
        /* 119 */ "",
        /* 120 */ "",
        /* 121 */ "",
        /* 122 */ "",
        /* 123 */ "",
        /* 124 */ "Help",
        /* 125 */ "",
        /* 126 */ "Calling...",
        /* 127 */ "Recent numbers",
        /* 128 */ "",
        /* 129 */ "Call",
        /* 130 */ "Conference",
        /* 131 */ "",
        /* 132 */ "Making calls",
        /* 133 */ "Chatting",
        /* 134 */ "Select a contact and choose Call, or choose Call number to call a phone "
                + "number. The server first calls your phone at the active location, then "
                + "connects you. Your network may charge for the calls.",
        /* 135 */ "Select a contact and choose Chat. Press Write or the centre key to type a "
                + "message. The left and right keys switch between open chats.",
        /* 136 */ "",
        /* 137 */ "",
        /* 138 */ "",
        /* 139 */ "",
        /* 140 */ "",
        /* 141 */ "",
        /* 142 */ "Chat contact",
        /* 143 */ "Phone number",
        /* 144 */ "The call has ended.",
        /* 145 */ "The call was not answered.",
        /* 146 */ "Incoming call",
        // 147 + caller + 148
        /* 147 */ "You have a call from ",
        /* 148 */ ". Forward it to the location below?",
        /* 149 */ "Choose the number from the phone's address book?",
        /* 150 */ "Loading contacts...",
        /* 151 */ "There are no online contacts to call.",
        /* 152 */ "Please wait...",
        /* 153 */ "About",
        // about text: ... vendor + 155 + 154 + 156
        /* 154 */ "Web site",
        /* 155 */ ". All rights reserved.\n\nChoose ",
        /* 156 */ " for news and updates.",
        /* 157 */ "Enter your user name and password, choose your account type and then "
                + "choose Save.",
        /* 158 */ "Choose Save from the menu to keep your settings.",
        /* 159 */ "",
        // 160 + 161
        /* 160 */ "Your account is saved. ",
        /* 161 */ "Now add a location: the phone number where the server calls you.",
        /* 162 */ "Registration",
        /* 163 */ "Trial version",
        /* 164 */ "Buy",
        /* 165 */ "Your trial period ends soon. Buy the full version to keep using the program.\n",
        /* 166 */ "Expires:",
        /* 167 */ "Details:",
        /* 168 */ "Please enter a valid phone number.",
    };

    /**
     * Holds no state; the texts live in the static table.
     */
    public Strings() {
    }

    /**
     * Returns text number n, or "" for a number outside the table. Works before the instance
     * is made.
     */
    public static String get(int n) {
        // A bad number never throws. For example, get(169) and get(-1) both return "".
        if (n < 0 || n >= TEXTS.length) {
            return "";
        }
        return TEXTS[n];
    }

    /**
     * Returns text number n with arg put in place of its "%1"; a text without "%1" gets arg
     * appended after a space. A null arg counts as "".
     */
    public String format(int n, String arg) {
        // An out-of-range n gives "" here, so the result is " " followed by arg.
        String text = get(n);
        if (arg == null) {
            arg = "";
        }
        // Only the first "%1" is replaced; any later one stays as written.
        int at = text.indexOf(PLACEHOLDER);
        if (at < 0) {
            // For example, format(1, "x") gives "Error x", and a null arg gives "Error " with a
            // trailing space.
            return text + " " + arg;
        }
        // For example, format(17, "X") gives "New message from X"; the buffer is sized to the text
        // plus arg, two more than needed.
        return new StringBuffer(text.length() + arg.length())
                .append(text.substring(0, at))
                .append(arg)
                .append(text.substring(at + PLACEHOLDER.length()))
                .toString();
    }
}
