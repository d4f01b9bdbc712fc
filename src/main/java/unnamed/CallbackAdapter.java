package unnamed;

/**
 * Empty defaults, so subclasses override only the callbacks they need.
 */
public class CallbackAdapter {
    public void onStatusChanged(Contact2 contact) {}
    public void onSettingsChanged(Contact2 contact) {}
    public void onContactUpdate(Contact2 contact) {}
    public void onConnected() {}
    public void onError(EntryGroup group) {}

}
