package unnamed;

/**
 * Listener with empty default methods; subclasses override only the events they need.
 */
public class ChatListener {

    public ChatListener() {
    }

    public void onReady() {
    }

    public void onInfo(String s) {
    }

    public void onContactAdded(Contact2 c) {
    }

    public void onContactRemoved(Contact2 c) {
    }

    public void onMessageReceived(EntryGroup msg) {
    }

    public void onContactChanged(Contact2 c) {
    }

    public void onContactStatus(Contact2 c, String info) {
    }

    public void onError(String errorMessage) {
    }

    /**
     * accountType is the account key char; the broadcaster passes 'K'.
     */
    public void onAccountEvent(char accountType) {
    }

    public void onWarning(String warningMessage) {
    }

    public void onNotice(String noticeMessage) {
    }

    public void onDebug(String s) {
    }
}
