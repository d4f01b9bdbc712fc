/*
 * Reads an XML stream from a ServerConnection on its own thread and turns each top-level element
 * into callbacks on the registered ConnectionListeners, in registration order. connect starts the
 * thread, receive loops peeking the next event, and dispatch routes stream, iq, message, presence
 * and error elements to handlers that parse them and notify listeners. The stream header supplies
 * the session id that handleResult later puts into the login request. The closed flag is shared
 * between the reader thread, the handlers and disconnect, and decides whether a read failure is
 * reported or swallowed. Outgoing requests go through SkypeClient.sendRaw.
 */
package unnamed;

import core.IMLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public final class SkypeConnection {
    private ServerConnection connection;
    private DataInputStream input;
    /**
     * True until a type-0 iq result arrives whose id does not start with Jreg or Jroster. While it
     * is false, later type-0 results are no longer routed to handleRegisterResult.
     */
    private boolean awaitingLogin = true;
    /**
     * Set by disconnect and by several handlers; once true the read loop stops, and a later read
     * failure is ignored instead of reported.
     */
    private boolean closed = false;
    /**
     * Guards onRosterReceived so it fires only for the first roster push after each login request;
     * handleResult clears it.
     */
    private boolean rosterSent = false;
    /**
     * Filled by addListener; each event walks it by index, in insertion order.
     */
    public Vector listeners;
    /**
     * Session id from the last stream header that was not a redirect; handleResult copies it into
     * the login request.
     */
    private String sessionToken;
    private XmlReader parser;
    private SkypeClient client;
    public static String loginErrorMessage = "Please make sure you've entered your Skype Name and Password correctly, and try again";
    /**
     * Starts false, so the first error that reaches the fallback branch of handleErrorResponse is
     * shown.
     */
    public boolean errorReported = false;
    /**
     * Set on every iq error and never cleared in this class; being static, it is shared by all
     * instances.
     */
    public static boolean hasError;

    /**
     * Stores the collaborators without opening anything; nothing is read until connect is called.
     */
    public SkypeConnection(ServerConnection connection, SkypeClient client) {
        this.connection = connection;
        this.client = client;

        this.listeners = new Vector();
    }

    /**
     * Opening the input and reading both happen on a new thread, so connect returns at once.
     */
    public final void connect() {
        new Thread() {
            public final void run() {
                // Reset so that a disconnect from an earlier session does not silence failures in
                // this attempt.
                closed = false;

                try {
                    input = connection.openInput();
                } catch (Exception e) {
                    // A disconnect during opening sets closed first, so that failure is expected
                    // and is not passed on to the client.
                    if (closed) {
                        return;
                    }

                    client.disconnect();
                    return;
                }

                // Blocks this thread until the stream ends, the connection is closed or a read
                // fails.
                receive();
            }
        }.start();
    }

    private void receive() {
        try {
            // Both flags are reset for each new stream, so a reconnect starts again in the login
            // phase.
            this.closed = false;
            this.awaitingLogin = true;
            this.parser = new XmlReader(new InputStreamReader(this.input));
            this.parser.start();


            // Stops once the peeked event has type 8 or closed is set. Each pass only peeks, so
            // dispatch or the handler it calls has to consume the element, or the same event would
            // be seen again.
            while(this.parser.peek().type != 8 && !this.closed) {
                this.dispatch(this.parser);
            }

        } catch (Exception e) {
            // When closed is already true, the failure follows a disconnect or a handler that
            // closed the stream, and it is dropped silently.
            if (!this.closed) {
                // Without a reconnect in progress, the client is torn down and listeners see a
                // lost connection. During a reconnect, only this reader is marked closed and
                // listeners see a plain disconnect.
                if (!SkypeClient.isReconnecting(this.client)) {
                    this.client.disconnect();

                    for(int i = 0; i < this.listeners.size(); ++i) {
                        ((ConnectionListener)this.listeners.elementAt(i)).onConnectionLost();
                    }
                } else {
                    this.markClosed();

                    for(int i = 0; i < this.listeners.size(); ++i) {
                        ((ConnectionListener)this.listeners.elementAt(i)).onDisconnected();
                    }
                }
            }

        }
    }

    /**
     * Shows the message, then reports the disconnect, then sets closed so the read loop exits
     * after the current element.
     */
    private void reportFailure(String message) {
        int i;
        for(i = 0; i < this.listeners.size(); ++i) {
            ((ConnectionListener)this.listeners.elementAt(i)).onNotice(message, false);
        }

        for(i = 0; i < this.listeners.size(); ++i) {
            ((ConnectionListener)this.listeners.elementAt(i)).onDisconnected();
        }

        this.markClosed();
    }

    /**
     * Routes on the peeked event's type and name: for example, a type-64 event named presence goes
     * to handlePresence, and a type-16 event named stream goes to handleConnectionError. An
     * element with any other name or type is skipped whole so the loop can move on.
     */
    private void dispatch(XmlReader parser) throws Exception {
        ParseEvent event;
        if ((event = parser.peek()).type == 64 && event.getName().equals("stream")) {
            this.handleStream();

        } else if (event.type == 16 && event.getName().equals("stream")) {
            this.handleConnectionError();

        } else if(event.type == 64 && event.getName().equals("iq")) {
            this.handleIq();

        } else if(event.type == 64 && event.getName().equals("message")) {
            this.handleMessage();

        } else if(event.type == 64 && event.getName().equals("presence")) {
            this.handlePresence();

        } else if(event.type == 64 && event.getName().equals("error")) {
            this.handleError();

        } else {
            parser.skipElement();
        }
    }

    /**
     * Sets closed before closing the connection, so the exception the reader thread then gets
     * counts as expected and is not reported as a lost connection.
     */
    public final void disconnect() {
        this.closed = true;

        if(this.connection != null) {
            this.connection.close();
        }

    }

    public final void addListener(ConnectionListener listener) {
        this.listeners.addElement(listener);
    }

    private void handleStream() throws Exception {
        StreamHeader header;
        // A redirect is reported to the listeners; any other header keeps its session id for the later
        // auth request and asks listeners to log in.
        if ((header = new StreamHeader(this.parser)).redirected) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onRedirect(header.redirectHost, header.redirectPort);
            }

        } else {
            this.sessionToken = header.sessionId;

            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onReadyToLogin();
            }

        }
    }

    /**
     * Setting closed ends the read loop after this event, and each listener gets a fatal error.
     */
    private void handleConnectionError() throws IOException {
        this.closed = true;

        for(int i = 0; i < this.listeners.size(); ++i) {
            ((ConnectionListener)this.listeners.elementAt(i)).onFatalError("Connection error.");
        }

    }

    /**
     * closed is set for any error element, so reading stops, but listeners hear of it only when
     * the error says the user is not logged in.
     */
    private void handleError() throws Exception {
        ErrorResponse error = new ErrorResponse(this.parser);
        this.closed = true;

        if (error.userNotLoggedIn) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onFatalError(loginErrorMessage);
            }

        }
    }

    /**
     * The first matching case wins, so a stanza with several flags is reported only once. Type
     * error gives a do-not-disturb notice; the flags send the body to the balance, SMS status,
     * voicemail, subscription or caller id callback in that order. Anything else with a non-empty
     * body and a sender is a chat message.
     */
    private void handleMessage() throws Exception {
        MessageStanza message;
        if ((message = new MessageStanza(this.parser)).type != null && message.type.equals("error")) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice(" chose not to be disturbed now, and can not be contacted.", false);
            }

        } else if(message.callForwarding) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onBalance(message.body);
            }

        } else if(message.incomingCallMissed) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onSmsStatus(message.body);
            }

        } else if(message.voicemail) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onVoicemail(message.body);
            }

        } else if(message.account) {
            // A subject of exactly "not subscribed" is passed on as -1 instead of the body.
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onSubscription(message.subject.equals("not subscribed") ? "-1" : message.body);
            }

        } else if(message.incomingCall) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onCallerId(message.body);
            }

        } else if(message.body == null || message.body.equals("")) {
            // A message with a null or empty body and none of the flags produces no callback.
            ;
        } else {
            // A message with an empty sender is dropped as well.
            if (!message.from.equals("")) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    ((ConnectionListener)this.listeners.elementAt(i)).onMessage(new ImAddress(message.from), message.body);
                }
            }

        }
    }

    /**
     * Derives a status word first, then picks the callback that receives it. A non-empty show
     * value is used as is and wins over type. Example: a presence from +4912 with no show and no
     * type becomes skypeout; one from alice with type unavailable becomes offline.
     */
    private void handlePresence() throws Exception {
        PresenceStanza presence = new PresenceStanza(this.parser);
        String status = null;
        if (presence.show != null && !presence.show.equals("")) {
            status = presence.show;
        } else if (presence.type != null) {
            // Subscription requests and unsubscribed notices return without any callback.
            if (presence.type.equals("unsubscribed") || presence.type.equals("subscribe")) {
                return;
            }

            if (presence.type.equals("unavailable")) {
                status = "offline";
            } else if (presence.type.equals("error")) {
                // For a presence error whose id starts with Jadd, the contact is removed locally
                // and the user is told; other presence errors are dropped.
                if (presence.id != null && presence.id.startsWith("Jadd")) {
                    this.client.removeContact(new ImAddress(presence.from));

                    for(int i = 0; i < this.listeners.size(); ++i) {
                        ((ConnectionListener)this.listeners.elementAt(i)).onNotice("Error adding contact, this user may not exist", false);
                    }
                }

                return;
            } else if (presence.from.charAt(0) == '+') {
                status = "skypeout";
            } else {
                status = "online";
            }
        } else if (presence.from.charAt(0) == '+') {
            status = "skypeout";
        } else {
            status = "online";
        }

        int i;
        // A voice presence reports call progress, and a presence from the user to themselves
        // updates their own status. Any other presence updates a contact only when it carries
        // neither delay nor extension; one with either gets no callback.
        if (presence.type != null && presence.type.equals("voice")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onCallStatus(status);
            }

        } else if (presence.from.equals(presence.to)) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onOwnStatus(SkypeClient.statusCode(status), presence.status != null ? presence.status : "");
            }

        } else if (presence.delay == null && presence.extension == null) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onContactStatus(new ImAddress(presence.from), SkypeClient.statusCode(status), presence.status != null ? presence.status : "");
            }

        }
    }

    /**
     * Routes by query type, then by iq type; an iq that matches no case triggers no callback.
     * Query types 2 and 4 are routed whatever the iq type, so an error reply with query type 2
     * goes to handleContactUpdate, not handleErrorResponse.
     */
    private void handleIq() throws Exception {
        IqStanza iq;
        if ((iq = new IqStanza(this.parser)).getQueryType() == 1 && iq.type.equals("result")) {
            this.handleResult(iq);

        } else if(iq.getQueryType() == 0 && iq.type != null && iq.type.equals("result") && this.awaitingLogin) {
            this.handleRegisterResult(iq);

        } else if(iq.getQueryType() == 2) {
            this.handleContactUpdate(iq);

        } else if(iq.getQueryType() == 3 && iq.type != null && iq.type.equals("result")) {
            this.handleSyncRequest(iq);

        } else if(iq.getQueryType() == 4) {
            this.handleInvite(iq);

        } else if(iq.type != null && iq.type.equals("error")) {
            this.handleErrorResponse(iq);

        }
    }

    /**
     * Answers the server's login query with a set iq carrying credentials and device data.
     * sessionToken must already hold the stream header's id, so the stream element has to be
     * handled before this result. Clearing rosterSent afterwards lets the next roster push fire
     * onRosterReceived again.
     */
    private void handleResult(IqStanza response) {
        LoginQuery auth;
        LoginQuery received = (LoginQuery)(LoginQuery)response.query;
        IqStanza request = null;
        (auth = new LoginQuery()).sessionId = this.sessionToken;
        SettingsStore.getInstance();
        Hashtable settings;
        // Login, password and phone parts come from the settings stored under key K; missing
        // entries stay null in the request.
        String login = (String)(settings = SettingsStore.loadSettings('K')).get("login");
        String password = (String)settings.get("password");
        String countryCode = (String)settings.get("ccode");
        String phone = (String)settings.get("phone");
        auth.username = login;
        auth.password = password;
        SettingsStore.getInstance();
        // With the remember flag set, the stored Skype name is sent as the license. Otherwise a
        // key computed from the installation code is sent, together with the fixed checksum and
        // the login as addon.
        if (SettingsStore.getRememberFlag()) {
            auth.license = SettingsStore.getInstance().getSkypeName();
        } else {
            auth.key = RegistrationClient.computeChecksum(RegistrationClient.instCode);
            auth.checksum = "1505s";
            auth.addon = login;
        }

        auth.instCode = RegistrationClient.instCode;
        auth.imei = SettingsStore.getInstance().getPassword();
        auth.product = "YOUR_PRODUCT_ID";
        auth.version = "1";
        auth.device = AppLauncher.getPlatformName();
        auth.cversion = IMLoader.getInstance().readAppProperty("MIDlet-Version");
        // Country code and phone are joined only when both are non-null and non-empty: ccode 44
        // with phone 7700900 gives 447700900; otherwise number is empty.
        if (countryCode != null && phone != null && !countryCode.equals("") && !phone.equals("")) {
            auth.number = countryCode + phone;
        } else {
            auth.number = "";
        }

        // Maps the stored account type index to a plan name; for example, 3 gives skype pro
        // australia. An index outside 0 to 28 leaves accountType as LoginQuery sets it by default.
        switch(SettingsStore.getInstance().getAccType()) {
        case 0:
            auth.accountType = "standard";
            break;
        case 1:
            auth.accountType = "unlimited_usa";
            break;
        case 2:
            auth.accountType = "skype pro argentina";
            break;
        case 3:
            auth.accountType = "skype pro australia";
            break;
        case 4:
            auth.accountType = "skype pro austria";
            break;
        case 5:
            auth.accountType = "skype pro belgium";
            break;
        case 6:
            auth.accountType = "skype pro denmark";
            break;
        case 7:
            auth.accountType = "skype pro estonia";
            break;
        case 8:
            auth.accountType = "skype pro finland";
            break;
        case 9:
            auth.accountType = "skype pro france";
            break;
        case 10:
            auth.accountType = "skype pro germany";
            break;
        case 11:
            auth.accountType = "skype pro greece";
            break;
        case 12:
            auth.accountType = "skype pro guam";
            break;
        case 13:
            auth.accountType = "skype pro hong kong";
            break;
        case 14:
            auth.accountType = "skype pro hungary";
            break;
        case 15:
            auth.accountType = "skype pro ireland";
            break;
        case 16:
            auth.accountType = "skype pro israel";
            break;
        case 17:
            auth.accountType = "skype pro italy";
            break;
        case 18:
            auth.accountType = "skype pro luxembourg";
            break;
        case 19:
            auth.accountType = "skype pro mexico";
            break;
        case 20:
            auth.accountType = "skype pro netherlands";
            break;
        case 21:
            auth.accountType = "skype pro norway";
            break;
        case 22:
            auth.accountType = "skype pro portugal";
            break;
        case 23:
            auth.accountType = "skype pro puerto rico";
            break;
        case 24:
            auth.accountType = "skype pro singapore";
            break;
        case 25:
            auth.accountType = "skype pro spain";
            break;
        case 26:
            auth.accountType = "skype pro sweden";
            break;
        case 27:
            auth.accountType = "skype pro taiwan";
            break;
        case 28:
            auth.accountType = "skype pro united kingdom";
        }

        // ntlm is requested only when the server's query carried a non-null authentication value.
        if (received.authentication != null) {
            auth.authentication = "ntlm";
        }

        (request = new IqStanza()).to = "skype.localhost";
        // If this request fails, handleErrorResponse matches the reply by id prefix, and an id
        // starting with Jauth is reported as a failed authentication.
        request.id = IdGenerator.nextAuthId();
        request.query = auth;
        request.type = "set";
        this.client.sendRaw(request.toXml());
        this.rosterSent = false;
    }

    /**
     * Applies a roster push. An item whose subscription is remove drops the contact; any other
     * item, including one with a null subscription, is added or updated with its name and groups.
     * A null item list does nothing and leaves rosterSent unchanged.
     */
    private void handleContactUpdate(IqStanza response) {
        Vector items;
        if ((items = ((RosterQuery)response.query).items) != null) {

            for(int i = 0; i < items.size(); ++i) {
                RosterItem item;
                String subscription;
                if ((subscription = (item = (RosterItem)items.elementAt(i)).subscription) != null && subscription.equals("remove")) {
                    for(int j = 0; j < this.listeners.size(); ++j) {
                        ((ConnectionListener)this.listeners.elementAt(j)).onContactRemoved(new ImAddress(item.jid));
                    }
                } else {
                    for(int j = 0; j < this.listeners.size(); ++j) {
                        ((ConnectionListener)this.listeners.elementAt(j)).onContactUpdated(new ImAddress(item.jid), item.displayName, item.groups, false);
                    }
                }
            }

            if (!this.rosterSent) {
                this.rosterSent = true;

                for(int i = 0; i < this.listeners.size(); ++i) {
                    ((ConnectionListener)this.listeners.elementAt(i)).onRosterReceived();
                }
            }

        }
    }

    /**
     * When the sync result says the account is not registered, sends a set request with a fresh
     * register query. A later result whose id starts with Jreg is announced as a new account in
     * handleRegisterResult.
     */
    private void handleSyncRequest(IqStanza response) {
        if (!((RegisterIq)response.query).registered) {
            IqStanza request;
            (request = new IqStanza()).id = IdGenerator.nextRegId();
            request.type = "set";
            request.query = new RegisterIq();
            this.client.sendRaw(request.toXml());
        }
    }

    /**
     * Only an invite with a sender produces a notice, and each listener gets the same fixed text.
     */
    private void handleInvite(IqStanza response) {
        if (response.from != null) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ConnectionListener listener = (ConnectionListener)this.listeners.elementAt(i);
                new ImAddress(response.from);
                listener.onVoiceInvite(" invites you to a voise session");
            }

        }
    }

    /**
     * Checks run in a fixed order and the first match wins: error type first, then id prefix, then
     * the server's error message text. hasError is set before any check.
     */
    private void handleErrorResponse(IqStanza response) {
        hasError = true;
        int i;
        if (response.errorType != null && response.errorType.equals("auth")) {
            // For auth errors, the client is disconnected before the server's error text is shown.
            this.client.disconnect();

            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice(response.errorText, false);
            }

        } else if (response.errorType != null && response.errorType.equals("wait") && (response.errorText.equals("internal-server-error") || response.errorText.equals("recipient-unavailable"))) {
            // For a wait error with one of these two texts, the call is declined locally, then
            // listeners see the call as finished, followed by a notice.
            IMLoader.getSession().answerCall(false, null);

            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onCallStatus("finished");
            }

            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice("Call was cancelled.", false);
            }

        } else if (response.errorType != null && response.errorType.equals("modify") && response.errorText.equals("bad-request")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onFatalError("Bad connect");
            }

        } else if (response.errorType != null && response.errorType.equals("unknown")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice("Contact cannot be found.", false);
            }

        } else if (response.id != null && response.id.startsWith("Jauth")) {
            this.reportFailure("Authentication failed, check your login and password");

        } else if (response.id != null && response.id.startsWith("Jreg")) {
            this.reportFailure("Cannot register new user, maybe user whith the same name already exists");

        } else if (response.id != null && response.id.startsWith("Jroster")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice("Cannot find user", false);
            }

        } else if (response.id != null && response.id.startsWith("Jroster")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice("Cannot find user", false);
            }

        } else if (response.id == null && response.errorMessage.equals("31 Unknown message id") && response.errorText.equals("internal-server-error")) {
            IMLoader.tryShowAlert("Wrong number", "The number can not be added", null, null, 5000, IMLoader.getMainScreen());

        } else {
            String errorMessage;
            String text = null;
            // Matches substrings of the server message, and the first hit wins. A message
            // containing User is offline maps to that text; a message that matches none of them
            // gets the generic support text.
            if ((errorMessage = response.errorMessage).indexOf("General error") != -1) {
                text = "General error";
            } else if (errorMessage.indexOf("User or phone number does not exist") != -1) {
                text = "Could not find " + SkypeClient.callPartner + ". This contact may be offline or has blocked you.";
            } else if (errorMessage.indexOf("User is offline") != -1) {
                text = "User is offline";
            } else if (errorMessage.indexOf("No proxy found") != -1) {
                text = "No proxy found";
            } else if (errorMessage.indexOf("Session terminated") != -1) {
                text = "Session terminated";
            } else if (errorMessage.indexOf("No common codec found") != -1) {
                text = "No common codec found";
            } else if (errorMessage.indexOf("Sound I/O error") != -1) {
                text = "Sound I/O error";
            } else if (errorMessage.indexOf("Problem with remote sound device") != -1) {
                text = "Problem with remote sound device";
            } else if (errorMessage.indexOf("Call blocked by recipient") != -1) {
                text = "Call blocked by recipient";
            } else if (errorMessage.indexOf("Recipient not a friend") != -1) {
                text = "Recipient not a friend";
            } else if (errorMessage.indexOf("Current user not authorized by recipient") != -1) {
                text = "Current user not authorized by recipient";
            } else if (errorMessage.indexOf("Sound recording error") != -1) {
                text = "Sound recording error";
            } else if (errorMessage.indexOf("pstn number not found") != -1) {
                text = "Sorry, the number you dialed is incorrect. Please enter the correct number.";
            } else if (errorMessage.indexOf("not enough funds available") != -1) {
                text = "Sorry, you don’t have enough funds available to place the call. Please recharge your SkypeOut account.";
            } else if (errorMessage.indexOf("busy here") != -1) {
                text = "Sorry, the number you dialed is busy. Please redial later.";
            } else {
                text = "Unexpected error has occured. Please, contact our technical support: support@vendor.example";
            }

            // The flag toggles, so only every other error of this kind is shown
            if (this.errorReported) {
                this.errorReported = false;
            } else {
                for(i = 0; i < this.listeners.size(); ++i) {
                    ((ConnectionListener)this.listeners.elementAt(i)).onCallStatus("finished");
                }

                for(i = 0; i < this.listeners.size(); ++i) {
                    ((ConnectionListener)this.listeners.elementAt(i)).onNotice(text, false);
                }

                this.errorReported = true;
            }

        }
    }

    /**
     * Interprets a login-phase result by id prefix. Jreg means registration succeeded and fires
     * onReadyToLogin so login can follow; Jroster confirms a removal; any other id completes
     * login. Clearing awaitingLogin stops later type-0 results from reaching this method.
     */
    private void handleRegisterResult(IqStanza response) {
        int i;
        if (response.id.startsWith("Jreg")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice("New account created successfully", true);
            }

            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onReadyToLogin();
            }
        } else if (response.id.startsWith("Jroster")) {
            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onNotice("Contact removed", true);
            }

        } else {
            this.awaitingLogin = false;

            for(i = 0; i < this.listeners.size(); ++i) {
                ((ConnectionListener)this.listeners.elementAt(i)).onLoggedIn();
            }

        }
    }

    private void markClosed() {
        this.closed = true;
    }

    /**
     * Static setter for another instance's closed flag; it returns the value just assigned.
     */
    public static boolean setClosed(SkypeConnection connection, boolean closed) {
        return connection.closed = closed;
    }
}
