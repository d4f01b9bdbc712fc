package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Singleton holding open chat screens, per-contact unread marks and the ordered list of active chats
 * cycled by showNext and showPrevious.
 */
public final class ConversationList {

    private ConversationList() {
      instance = this;
       if(IMLoader.hasMediaApi())
          notifier = new ToneSequencer();
    }

    public final static ConversationList getInstance() {
        if(instance == null)
            instance = new ConversationList();
        return instance;
    }

    public final void closeChat(Contact2 c) {
       if(chatScreens.containsKey(c.getKey())) {
            chatScreens.remove(c.getKey());
            // Recomputed rather than cleared, since other contacts may still hold unread marks.
            hasUnread = hasAnyUnread();
       }
       removeFromList(c);
    }

    public final void registerListener() {
      IMLoader.getSession().addListener(new ChatListener() {
            public final void onMessage(Contact2 contact, String str) {
                try {

               // drop a trailing NUL character
               if(str.length() > 0 && str.charAt(str.length()-1) == 0) {
                   // Replaces every occurrence of that character, not only the last one, with a
                   // space.
                   str = str.replace(str.charAt(str.length()-1), ' ');
               }

                // Prefers the cached copy so screens and storage use the same object as
                // the roster.
                Contact2 c = IMLoader.getContacts().getItem(contact.getKey());
                if(null == c)
                    c = contact;
                ChatScreen screen= (ChatScreen) chatScreens.get(c.getKey());
                if(null == screen) {
                      screen = new ChatScreen(c);
                      if(contact.info!=null) screen.addMessage(3, contact.info);
                      // Keyed by the incoming contact's key; it equals c's key because findByKey
                      // matched on it.
                      chatScreens.put(contact.getKey(), screen);
                      unreadMarks.put(c.getKey(), "");
                }

                // A message for a chat not currently on screen marks it unread and adds it to the
                // active list once.
                if(chatScreens.get(c.getKey()) != null && chatScreens.get(c.getKey()) != IMLoader.getDisplay().getCurrent()) {
                    hasUnread = true;

                    if(!activeKeys.contains(c.getKey())) {
                        activeKeys.addElement(c.getKey());
                        IMLoader.getMainScreen().showActiveChats();
                    }

                    // a leading '*' marks unread messages
                    String s = (String) unreadMarks.get(c.getKey());
                    // Each unread message adds another '*', and a non-empty mark makes
                    // hasUnreadMessages true.
                    unreadMarks.put(c.getKey(), "*" + ((s != null)?s:""));
                }

                str = str.replace('\r', ' ');

                screen.addMessage(1, str);
                IMLoader.getStorage().storeMessage(c, (byte) 1, str);

                if(!screen.isShown()) {
                    IMLoader.getMainScreen().refreshIcon(c);
                    if(Config.notifyMode == 1) {
                        IMLoader.tryShowAlert("", Strings.instance.format(17, c.nick), null, AlertType.INFO, 3000, null);
                    } else if(Config.notifyMode == 2) {
                        openChat(contact);
                    }
                }


                if(notifier != null)
                    notifier.playEvent(1);
                if(Config.vibrate)
                    IMLoader.getDisplay().vibrate(800);
                IMLoader.getMainScreen().refreshIcon(c);

                if(IMLoader.getDisplay().getCurrent() == ChatWindow.getInstance()) {
                    ChatWindow.getInstance().reload();
                    ChatWindow.getInstance().refresh();
                }
                }catch (Exception e) {
                    IMLoader.tryShowAlert("Error",
                            "New Message Error", null, AlertType.ERROR, -2, null);
                }
            }

          public final void onContactChanged(Contact2 contact) {
                if(contact == null)
                    return;
                Contact2 stored = IMLoader.getContacts().getItem(contact
                    .getKey());
                if(stored == null)
                    return;
                ChatScreen screen= (ChatScreen) chatScreens.get(contact.getKey());
                // Only shows the info line when it differs from the stored one, avoiding repeats
                // on every change event.
                if(null != screen && contact.info != null && (stored.info == null || !stored.info.equals(contact.info)) )
                    screen.addMessage(3, contact.info);
                if(contact.info != null)
                    stored.info = contact.info;
          }

          public final void onContactRemoved(Contact2 contact) {
                if(null == contact)
                    return;

                if(chatScreens.containsKey(contact.getKey())) {
                    if(chatScreens.containsKey(contact.getKey()))
                        chatScreens.remove(contact.getKey());
                    removeFromList(contact);
                    return;
                }
          }

          public final void onSubscription(String str) {
          }

          public final void onCallerId(String str) {
             if(notifier != null)
                  notifier.playEvent(1);
                if(Config.vibrate)
                  IMLoader.getDisplay().vibrate(1500);
          }

          public final void onFatalError(String str) {
          }

          public final void onCallStatus(String str) {
          }
      });
    }

    public final void openChat(Contact2 contact) {
       if(null == contact)
        return;
       ChatScreen screen = null;
       if(getChatScreen(contact) == null) {
          screen = new ChatScreen(contact);
          if(contact.info != null)
            screen.addMessage(3, contact.info);
          chatScreens.put(contact.getKey(), screen);
       } else
          screen = (ChatScreen) chatScreens.get(contact.getKey());

       if(!activeKeys.contains(contact.getKey())) {
           activeKeys.addElement(contact.getKey());
           IMLoader.getMainScreen().showActiveChats();
       }
       // Keeps the cycling index on the chat just opened.
       currentIndex = activeKeys.indexOf(contact.getKey());
       IMLoader.setScreen(screen);
    }

    public static void sendMessage(Contact2 contact, String message) {
       IMLoader.getSession().onChatMessage(contact, message);
    }

    public final boolean hasUnreadMessages(Contact2 contact) {
       if(null == contact)
            return false;
       if(unreadMarks.containsKey(contact.getKey())) {
      String s = (String) unreadMarks.get(contact.getKey());
      if(s.length() > 0)
                    return true;
            return false;
      }
       return false;
    }

    /**
     * Afterwards the unread mark is empty, but only for contacts already present in unreadMarks.
     */
    public final void clearUnread(Contact2 c) {
      if(unreadMarks.containsKey(c.getKey())) {
            if(unreadMarks.get(c.getKey()) == null)
                unreadMarks.put(c.getKey(), "");
        unreadMarks.put(c.getKey(), "");
        }
        hasUnread = hasAnyUnread();
        IMLoader.getMainScreen().refreshIcon(c);
  }

    public final ChatScreen getChatScreen(Contact2 contact) {
       if(null == contact)
            return null;
       return (ChatScreen) chatScreens.get(contact.getKey());
    }

    public final void removeFromList(Contact2 contact) {
           if(activeKeys.contains(contact.getKey())) {
             if(activeKeys.size() == 1)
               IMLoader.getMainScreen().hideActiveChats();
               activeKeys.removeElement(contact.getKey());
               // Decrements even when the removed key was after the current one; a later showNext
               // or showPrevious wraps it back into range.
               currentIndex--;
          }
    }

    public final boolean hasMultipleContacts() {
        if(activeKeys.size() > 1)
            return true;
        return false;
    }

    public final void showNext() {
        if(!hasMultipleContacts())
            return;

        // Wraps past the last chat to the first.
        if(currentIndex + 1 < activeKeys.size())
            currentIndex++;
        else
            currentIndex = 0;
        IMLoader.setScreen( (javax.microedition.lcdui.Displayable) chatScreens
                           .get(activeKeys.elementAt(currentIndex)));
    }

    public final void showPrevious() {
        if(activeKeys.size() <= 1)
            return;

        // Wraps before the first chat to the last.
        if(currentIndex - 1 >= 0)
            currentIndex--;
        else
            currentIndex = activeKeys.size() - 1;

        IMLoader.setScreen( (javax.microedition.lcdui.Displayable) chatScreens
            .get(activeKeys.elementAt(currentIndex)));
    }

    /**
     * Only contacts in the contact cache are checked; unread marks for other contacts do not count.
     */
    private final boolean hasAnyUnread() {
        for(Enumeration e = IMLoader.getContacts().elements(); e.hasMoreElements(); ) {
            if(hasUnreadMessages( (Contact2) e.nextElement()))
                return true;
        }
        return false;
    }

    private Hashtable chatScreens = new Hashtable();

    private Hashtable unreadMarks = new Hashtable();

    public boolean hasUnread = false;

    public Vector activeKeys = new Vector(1);

    private ToneSequencer notifier = null;

  public Image rightBubble = ImageCache.loadImage("/dialog_right.png");
  public Image leftBubble =ImageCache.loadImage("/dialog_left.png");

    private static ConversationList instance = null;
    /**
     * -1 until a chat is opened.
     */
    private int currentIndex = -1;
}
