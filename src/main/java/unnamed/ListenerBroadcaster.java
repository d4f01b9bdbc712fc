/*
 * The anonymous ConnectionListener turns client events into ChatListener calls. Contacts are
 * looked up under Contact2.buildKey('K', address.format()), and some handlers create Contact2 or
 * Account objects for addresses they do not know yet. Handlers that do not loop over items, such
 * as onRedirect, onBalance and onOwnStatus, tell no listener.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

/**
 * Holds a Vector of ChatListener objects and relays ConnectionListener events from the client to each
 * of them, in index order.
 */
public final class ListenerBroadcaster {

    /**
     * The caller's Vector itself is stored, so listeners added to or removed from it later take
     * part in every loop below.
     */
    private Vector items;

    public ListenerBroadcaster(Vector v, SkypeClient client) {
        items = v;
        // With a null client nothing is registered, and the broadcaster never relays anything.
        if (client != null) {
            // Forwards client events to every ChatListener in items
            client.addListener(new ConnectionListener() {

                public void onLoggedIn() {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onReady();
                    }
                }

                public void onDisconnected() {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        // The client event carries no transport, so 'K' is passed to every
                        // listener.
                        listener.onDisconnected('K');
                    }
                }

                public void onNotice(String message, boolean success) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onNotice(message);
                    }
                }

                public void onFatalError(String message) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onFatalError(message);
                    }
                }

                public void onRedirect(String host, String port) {
                }

                // Connection loss only switches IMLoader.debugMode on; no listener is told.
                public void onConnectionLost() {
                    if (IMLoader.debugMode == false) {
                        IMLoader.debugMode = true;
                    }
                }

                public void onSmsStatus(String error) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        // SMS errors reach listeners as plain notices, e.g. "timeout" arrives as
                        // "Error occurred: timeout".
                        listener.onNotice("Error occurred: " + error);
                    }
                }

                // This handler and the other empty ones notify no one, so the events are dropped.
                public void onBalance(String text) {
                }

                public void onContactUpdated(ImAddress targetContact, String name, Vector groups, boolean newUser) {
                    String nickname = name;
                    // A null or empty name falls back to the user part of the address, e.g.
                    // "user@host" becomes "user"; an address without '@' is used whole.
                    if (nickname == null || nickname.equals("")) {
                        nickname = targetContact.user;
                        int at = nickname.indexOf("@");
                        if (at != -1) {
                            nickname = nickname.substring(0, at);
                        }
                    }
                    String groupName = "";
                    // Only the first group is used as the contact's group. An empty vector gives
                    // the default group from Strings.get(72).
                    if (groups.size() > 0) {
                        groupName = (String) groups.elementAt(0);
                    }
                    String targetKey = Contact2.buildKey('K', targetContact.format());
                    // This looks in ItemCache, not in the contact list the other handlers use, and
                    // the cast requires any item under this key to be an Account.
                    Contact2 contact = (Account) ItemCache.getInstance().getItem(targetKey);
                    if (contact == null) {
                        // Only a newly created contact gets status 6 and a group; an existing
                        // contact keeps its current group.
                        contact = new Account('K', targetContact.format(), nickname, (byte) 6, true, newUser);

                        if (!groupName.equals("")) {
                            contact.group = groupName;
                        } else {
                            groupName = Strings.get(72);
                            contact.group = groupName;
                        }
                    }
                    // An address starting with '+' gets status 10, whether the contact is new or
                    // existing.
                    if (targetContact.format().charAt(0) == '+') {
                        contact.status = 10;
                    }
                    // A group event is sent only when Config.autoAdd is on and the contact list
                    // lacks the group, and it is always sent before the contact event below.
                    if (Config.autoAdd && (!IMLoader.getContacts().hasGroup(groupName))) {
                        for (int i = 0; i < items.size(); i++) {
                            ChatListener listener = (ChatListener) items.elementAt(i);
                            listener.onGroupAdded(new EntryGroup(groupName));
                        }
                    }
                    // onContactAdded fires on every update, including for contacts that already
                    // existed.
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onContactAdded(contact);
                    }
                    // groupNames holds each group name once.
                    if (!groupName.equals("") && (SkypeEventHandler.groupNames.indexOf(groupName) < 0)) {
                        SkypeEventHandler.groupNames.addElement(groupName);
                    }
                }

                public void onReadyToLogin() {
                }

                public void onRosterReceived() {
                }

                public void onContactRemoved(ImAddress contact) {
                    String targetKey = Contact2.buildKey('K', contact.format());
                    Contact2 c = IMLoader.getContacts().getItem(targetKey);
                    // A removal for a contact not in the contact list is ignored.
                    if (c == null) {
                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        ((ChatListener) items.elementAt(i)).onContactRemoved(c);
                    }
                }

                public void onMessage(ImAddress contact, String message) {
                    String key = Contact2.buildKey('K', contact.format());
                    Contact2 c = IMLoader.getContacts().getItem(key);
                    if (c == null) {
                        // The nickname is the text before '@'; format() always writes one.
                        c = new Contact2('K', contact.format(), contact.format().substring(0, contact.format().indexOf("@")), (byte) 1, false);
                        // An unknown sender is created with status 1 and added to the contact
                        // list, so later messages from it find the same object.
                        IMLoader.getContacts().addItem(c);
                    }
                    for (int i = 0; i < items.size(); i++) {
                        ((ChatListener) items.elementAt(i)).onMessage(c, message);
                    }
                }

                // An unknown contact is reported as added but is not put into the contact cache. A
                // known contact fires onContactChanged only when the status or info actually
                // differs.
                public void onContactStatus(ImAddress contact, int status, String statusMessage) {
                    Contact2 c = IMLoader.getContacts().getItem(Contact2.buildKey('K', contact.format()));
                    if (c == null) {
                        c = new Account('K', contact.format(), contact.format().substring(0, contact.format().indexOf("@")), (byte) status, true, true);
                        for (int i = 0; i < items.size(); i++) {
                            ((ChatListener) items.elementAt(i)).onContactAdded(c);
                        }
                        return;
                    }
                    byte currentStatus = c.status;
                    // A null info counts as "", so null info plus an empty message with the same
                    // status is no change; a null statusMessage always counts as a change, because
                    // equals(null) is false.
                    String currentInfo = c.info == null ? "" : c.info;

                    if (currentStatus == status && currentInfo.equals(statusMessage)) {
                        return;
                    }
                    c.status = (byte) status;
                    c.info = statusMessage;
                    for (int i = 0; i < items.size(); i++) {
                        ((ChatListener) items.elementAt(i)).onContactChanged(c);
                    }
                }

                public void onOwnStatus(int status, String text) {
                }

                public void onSubscription(String message) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onSubscription(message);
                    }
                }

                public void onCallerId(String message) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onCallerId(message);
                    }
                }

                public void onVoicemail(String message) {
                }

                public void onVoiceInvite(String message) {
                }

                public void onCallStatus(String message) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatListener listener = (ChatListener) items.elementAt(i);
                        listener.onCallStatus(message);
                    }
                }
            });
        }
    }
}
