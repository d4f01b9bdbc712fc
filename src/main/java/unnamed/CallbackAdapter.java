/*
 * No-op contact, group and clear callbacks; subclasses override only the events they need.
 */
package unnamed;

public class CallbackAdapter {
    public void onStatusChanged(Contact2 contact) {}
    public void onContactRemoved(Contact2 contact) {}
    public void onContactAdded(Contact2 contact) {}
    public void onCleared() {}
    public void onGroupAdded(EntryGroup group) {}

}
