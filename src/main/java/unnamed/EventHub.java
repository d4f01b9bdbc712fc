/*
 * Listener registry: getInstance returns the static field, which is null until assigned, and
 * addListener appends listeners, duplicates included.
 */
package unnamed;

import java.util.Vector;

public abstract class EventHub {

  public static EventHub instance;

  public Vector listeners = new Vector();

  public final void addListener(ChatListener listener) {
    listeners.addElement(listener);
  }

  public static EventHub getInstance() {
    return instance;
  }

}
