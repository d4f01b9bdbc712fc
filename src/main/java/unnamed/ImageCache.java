/*
 * Loads status, message, arrow and smiley images from application resources into one static
 * Hashtable and hands them out by string key. init first caches the status 6 icon and then runs
 * loadIcons, which sets the loaded flag when it finishes. Status icons use keys of the form
 * "st_<status>_tr_<type>". getContactIcon prefers the unread-message image when ConversationList
 * reports unread messages, and otherwise falls back to the status 6 icon.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Supply and management of Image resources.
 */
public final class ImageCache {

    private static Hashtable images = new Hashtable();
    private static boolean loaded = false;

    public static Image loadImage(String url) {
        Image img = null;
        try {
            img = Image.createImage(url);
        } catch(IOException ioEx) {}
        return img;
    }

    public static Image getContactIcon(Contact2 contact) {
        Image img = null;
        // A null contact returns null without consulting the conversations.
        if (null == contact) 
            return img;

        ConversationList conversations = IMLoader.getConversations();
        // Unread messages show the message icon in place of the status icon.
        if (conversations.hasUnreadMessages(contact)) {
            String s = "unread_message";
            img = (Image)images.get(s);
            return img;
        }
        // For example, status 3 with type 'K' looks up "st_3_tr_K". A status with no cached icon
        // falls back to the status 6 icon of the same type.
        img = (Image)images.get("st_" + contact.status + "_tr_" + contact.trType);
        if (img == null) {
            img = (Image)images.get("st_6_tr_" + contact.trType);
        }
        return img;
    }

    public static Image getStatusIcon(char trType, byte status) {
        // Unlike getContactIcon, this has no fallback, so an uncached pair returns null.
        Image img = (Image)images.get("st_" + status + "_tr_" + trType);
        return img;
    }

    public static void init() {
        // Once loadIcons has finished, repeated calls return here without reloading.
        if (loaded) {
            return;
        }

        cacheStatusIcon('K', (byte) 6);
        loadIcons();
    }

    private static void loadIcons() {
        Vector trTypes = new Vector();
        trTypes.addElement(new Character('K'));

        Vector statuses = new Vector();
        statuses.addElement(new Byte((byte) 1));
        statuses.addElement(new Byte((byte) 2));
        statuses.addElement(new Byte((byte) 3));
        statuses.addElement(new Byte((byte) 4));
        statuses.addElement(new Byte((byte) 5));
        statuses.addElement(new Byte((byte) 9));
        statuses.addElement(new Byte((byte) 7));
        statuses.addElement(new Byte((byte) 10));
        statuses.addElement(new Byte((byte) 11));

        for (int i=0; i<statuses.size(); i++) {
            byte st = ((Byte)statuses.elementAt(i)).byteValue();
            for (int j=0; j<trTypes.size(); j++) {
                char tr = ((Character)trTypes.elementAt(j)).charValue();
                cacheStatusIcon(tr, st);

                // This runs only on the first status pass, so the connecting image is loaded once
                // per type.
                if (i == 0) {
                    images.put("_tr_" + tr +"_connecting", 
                                ImageCache.loadImage("/sky_connecting.png"));
                }

            }
        }

        images.put("unread_message", loadImage("/message.png"));
        images.put("arrow_right", loadImage("/arr_right.png"));
        images.put("arrow_down", loadImage("/arr_down.png"));

        images.put("smiley_amused", loadImage("/amused.png"));
        images.put("smiley_sad", loadImage("/sad.png"));
        images.put("smiley_wink", loadImage("/wink.png"));
        images.put("smiley_ablush", loadImage("/ablush.png"));
        images.put("smiley_crying", loadImage("/crying.png"));
        images.put("smiley_tongueout", loadImage("/tongueout.png"));
        images.put("smiley_laughing", loadImage("/laughing.png"));
        images.put("smiley_surprised", loadImage("/surprised.png"));
        images.put("smiley_wicked", loadImage("/wicked.png"));

        loaded = true;
    }

    private static void cacheStatusIcon(char trType, byte status) {
        String s = Contact2.getStatusName(status);
        // Status 4 uses the "na" file instead of its status name. For example, status 4 with type
        // 'K' is stored under "st_4_tr_K" from "/sky_na.png".
        if (status == 4) {
            s = "na";
        }
        s = "/sky_" + s;
        // The whole path is lower-cased, so mixed-case status names still map to lower-case file
        // names.
        s = s.toLowerCase();
        images.put("st_" + status + "_tr_" + trType, ImageCache.loadImage(s + ".png"));
    }

    public static Image getCachedImage(String key) {
        return (Image)images.get(key);
    }

}
