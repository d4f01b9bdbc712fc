/*
 * The callbacks of the relay connection. An implementer receives login progress, roster and
 * contact changes, incoming messages, and call, SMS, voicemail, balance and subscription notices,
 * each through its own method.
 */
package unnamed;

import java.util.Vector;

/**
 * Events of the relay connection, called by SkypeConnection, SkypeClient and the connect thread.
 */
public interface ConnectionListener {
    void onLoggedIn();
    void onReadyToLogin();
    void onRosterReceived();
    void onConnectionLost();
    void onDisconnected();
    void onNotice(String message, boolean success);
    void onRedirect(String host, String port);
    void onFatalError(String message);
    void onCallStatus(String state);
    void onCallerId(String caller);
    void onSubscription(String text);
    void onBalance(String text);
    void onSmsStatus(String text);
    void onVoicemail(String text);
    void onVoiceInvite(String text);
    void onMessage(ImAddress sender, String text);
    void onOwnStatus(int status, String text);
    void onContactStatus(ImAddress contact, int status, String text);
    void onContactRemoved(ImAddress contact);
    void onContactUpdated(ImAddress contact, String name, Vector groups, boolean newUser);
}
