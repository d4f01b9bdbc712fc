/*
 * Holds a named group of contacts and reports whether any has unread messages.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class EntryGroup {
	public String groupName = "";

	private Vector entries = new Vector(1);

	public EntryGroup(String groupName) {
		this.groupName = groupName;
	}

	public final boolean anyActive() {
		boolean active = false;
		// Locks the vector while scanning and stops at the first contact with unread messages; an
		// empty group gives false.
		synchronized (entries) {
			Enumeration elem = entries.elements();
			
			while (elem.hasMoreElements()) {
				Contact2 c = (Contact2) elem.nextElement();
				if(c.hasUnreadMessages()){
					active=true;
					break;
				}
			}
			return active;
		}
	}
}
