/*
 * Base listener whose event methods all do nothing, so a subclass overrides only the events it
 * cares about. ListenerBroadcaster calls these methods on each listener it holds when the matching
 * client event arrives.
 */
package unnamed;

public class ChatListener {

    public ChatListener() {
    }

    public void onReady() {
    }

    public void onFatalError(String message) {
    }

    public void onContactAdded(Contact2 c) {
    }

    public void onContactRemoved(Contact2 c) {
    }

    public void onGroupAdded(EntryGroup group) {
    }

    public void onContactChanged(Contact2 c) {
    }

    public void onMessage(Contact2 c, String message) {
    }

    public void onNotice(String message) {
    }

    /**
     * trType is the transport type of the contacts that went; the broadcaster passes 'K'.
     */
    public void onDisconnected(char trType) {
    }

    public void onCallerId(String caller) {
    }

    public void onSubscription(String text) {
    }

    public void onCallStatus(String state) {
    }
}
