/*
 * Persists the application's settings in MIDP record stores. Every call opens and closes a store
 * and swallows every exception, so failures fall back to values such as null, 0, false or an empty
 * collection. A fixed-id settings store keeps one value per record id: the login name in 1, the
 * password in 2, the remember flag in 3, recents in 18, locations in 20, and ints or longs
 * elsewhere through saveInt, loadInt, saveLong and loadLong. Its records must already exist, so
 * initRecords has to run before any setter, since setRecord on a missing id throws and the write
 * is silently lost. Per-mode stores named "im_tr_settings" plus a mode character hold one
 * "key\nvalue" record per entry through saveSettings and loadSettings, and a separate store keeps
 * a single timestamp.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Lazily created singleton; the static methods need no instance, and the instance methods keep no
 * state between calls beyond the two cached fields.
 */
public final class SettingsStore {

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static SettingsStore instance = null;
    /**
     * Last login name passed to saveLogin; getSkypeName reads the stored copy in record 1, not
     * this field.
     */
    private String skypeName = null;
    /**
     * Last value passed to savePassword; getPassword reads record 2 rather than this field.
     */
    private String password = null;

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if (null == instance) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Counts positions whose byte in str.getBytes() equals c, indexing the default-encoded bytes
     * by char position, so it matches a plain character count for single-byte text; for "a b c "
     * and ' ' the result is 3, and for an empty string it is 0.
     */
    private static int countChar(String str, char c) {
        int count = 0;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            if (str.getBytes()[i] == c) {
                count++;
            }
        }
        return count;

    }

    /**
     * Adds entry to the recent list kept in record 18 as one UTF string of entries, each followed
     * by a space. Returns true only when the list already held ten or more entries and the oldest
     * one was dropped. Any store or read failure is swallowed and false is returned; rs may still
     * be null in finally, where the resulting exception is also caught.
     */
    public final boolean addRecentNumber(String entry) {
        DataInputStream dis;
        DataOutputStream dos;
        byte[] data;
        String result;
        boolean moreten = false;

        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);

            //~ Check if contact is already in recents
            if (!Config.historyEnabled) {
                // With history off the record is overwritten, so the list holds only the latest
                // entry.
                dos.writeUTF(entry + " ");
                rs.setRecord(18, baos.toByteArray(), 0, baos.toByteArray().length);
            } else if (!SelectionList.getInstance().containsItem(entry)) {
                data = rs.getRecord(18);
                dis = new DataInputStream(new ByteArrayInputStream(data));
                result = dis.readUTF();
                // A one-character string, such as a lone space, is treated as an empty list so it
                // does not become a leading empty token.
                if (result.length() == 1) {
                    result = "";
                }

                //~ supress too many recents
                if (countChar(result, ' ') >= 10) {
                    // At ten separators the list is full: for "a0 a1 ... a9 ", "a0 " is cut below,
                    // the new entry brings the count back to ten, and the caller learns of the
                    // drop through the return value.
                    moreten = true;
                    // Cuts through the first space, removing the oldest entry, since new entries
                    // are always appended at the end.
                    result = result.substring(result.indexOf(' ') + 1);
                }

                // Entries stay oldest first; nothing has been written to dos before this point on
                // this path, so baos holds just this UTF string.
                dos.writeUTF(result + entry + " ");
                rs.setRecord(18, baos.toByteArray(), 0, baos.toByteArray().length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return moreten;
    }

    /**
     * Reads record 18 and splits it on spaces into an array ordered oldest first, skipping empty
     * tokens and turning every ';' inside an entry into a space on the way out. Returns null when
     * the store cannot be opened, or when record 18 is missing or shorter than a UTF length
     * prefix.
     */
    public static String[] getRecentNumbers() {
        DataInputStream dis;
        String[] res;
        String result;
        Vector v;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);

            byte[] data = rs.getRecord(18);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            result = dis.readUTF();
            Tokenizer tzr = new Tokenizer(result, " ");
            v = new Vector();
            String key;
            while (tzr.hasMoreTokens()) {
                key = tzr.nextToken();
                // Guards against empty or space-only tokens, which would otherwise show up as
                // blank entries.
                if ((key.compareTo("") == 0) || (key.compareTo(" ") == 0)) {
                    continue;
                }
                v.addElement(key);
            }

            res = new String[v.size()];

            for (int i = 0; i < res.length; i++) {
                // Only ';' is converted; because the space is the separator, a stored entry cannot
                // itself carry a space.
                res[i] = ((String) v.elementAt(i)).replace(';', ' ');

            }

        } catch (Exception ex) {
            // The finally block still runs and closes the store before null reaches the caller.
            return null;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return res;
    }

    /**
     * Record 20 is one UTF string of lines "a;b;c\n". The first and last ';' split the fields, so
     * the middle field may itself contain ';'. A line with no ';' throws, and the locations parsed
     * up to that point are returned.
     */
    public static Vector getLocations() {
        DataInputStream dis;
        Vector res = new Vector();
        String[] item;
        String result, NewLine;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);

            // Record 20 starts as an empty UTF string from initRecords, and addLocation,
            // replaceLocation and removeLocation keep it in the line format described above.
            byte[] data = rs.getRecord(20);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            result = dis.readUTF();
            NewLine = "\n";
            Tokenizer tzr = new Tokenizer(result, NewLine);
            // An empty record yields an empty Vector without consulting the tokenizer.
            if (result.length() != 0) {
                while (tzr.hasMoreTokens()) {
                    String key = tzr.nextToken();
                    // Skips empty tokens so blank lines produce no entries; whenever a blank line
                    // is present, Vector positions then differ from the raw line numbers used by
                    // replaceLocation and removeLocation.
                    if ((key.compareTo("") == 0) || (key.compareTo(NewLine) == 0)) {
                        continue;
                    }

                    //~ Split the line into its three ';'-separated fields
                    item = new String[3];
                    int Ind = key.indexOf(';');
                    item[0] = key.substring(0, Ind);

                    // With a single ';' both indexes are equal and the middle field is empty:
                    // "a;c" gives {"a", "", "c"}, while "a;b;c;d" gives {"a", "b;c", "d"}.
                    int LastInd = key.lastIndexOf(';');
                    item[1] = key.substring(Ind + 1, LastInd);

                    item[2] = key.substring(LastInd + 1, key.length());
                    res.addElement(item);

                }
            }

        } catch (Exception e) {

        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        // On any failure, including a missing record 20, the partly filled or empty Vector is
        // returned, never null.
        return res;
    }

    /**
     * Appends one line "acc[0];acc[1];acc[2]\n" to record 20, so acc needs at least three
     * elements; with fewer, the index exception is swallowed and nothing is written. Fields
     * containing '\n' split into extra lines when read back, and a ';' in the first or last field
     * shifts the split that getLocations makes.
     */
    public static void addLocation(String[] acc) {
        DataInputStream dis;

        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            byte[] data = rs.getRecord(20);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            data = null;
            String result = dis.readUTF();
            // The new line goes at the end, so it becomes the last entry returned by getLocations.
            result += (acc[0] + ';' + acc[1] + ';' + acc[2]) + '\n';
            dos.writeUTF(result);
            // setRecord replaces the whole record with the rewritten string, and record 20 must
            // already exist from initRecords.
            rs.setRecord(20, baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Replaces the zero-based line Sel of record 20 with the fields of acc joined by ';', keeping
     * every other line in place. Sel must be below the number of stored lines, and it counts raw
     * lines, so it matches getLocations positions only while the record has no blank lines.
     */
    public static void replaceLocation(int Sel, String[] acc) {
        DataInputStream dis;

        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            byte[] data = rs.getRecord(20);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            data = null;
            String result = dis.readUTF();
            int beg = -1;
            // After the loop, beg is the index of the newline ending line Sel-1, or -1 when Sel is
            // 0, so beg + 1 is where line Sel starts.
            for (int i = 0; i < Sel; i++) {
                beg = result.indexOf('\n', beg + 1);
            }
            // end is the newline that closes line Sel. Example: for "a;1;x\nb;2;y\n" and Sel 1,
            // beg is 5 and end is 11, so the text becomes "a;1;x\n" plus the new line plus the
            // empty tail.
            int end = result.indexOf('\n', beg + 1);
            result = result.substring(0, beg + 1) + (acc[0] + ';' + acc[1] + ';' + acc[2]) + '\n' + result.substring(end + 1);
            dos.writeUTF(result);
            rs.setRecord(20, baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Deletes the zero-based line Sel from record 20 under the same raw-line rule as
     * replaceLocation, so every later line moves up one position.
     */
    public static void removeLocation(int Sel) {
        DataInputStream dis;

        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            byte[] data = rs.getRecord(20);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            data = null;
            String result = dis.readUTF();
            int beg = -1;
            for (int i = 0; i < Sel; i++) {
                beg = result.indexOf('\n', beg + 1);
            }
            // For Sel 0 in "a;1;x\nb;2;y\n", beg stays -1 and end is 5, which leaves "b;2;y\n".
            int end = result.indexOf('\n', beg + 1);
            // Drops exactly the text from the selected line's start through its closing newline,
            // using the same index walk as replaceLocation.
            result = result.substring(0, beg + 1) + result.substring(end + 1);
            dos.writeUTF(result);
            rs.setRecord(20, baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Loads the settings of mode, strips every '\n' from text, trims the result, stores it under
     * "psm" and saves the whole map back through saveSettings, which rewrites only changed
     * records.
     */
    public final void setPsm(char mode, String text) {
        Hashtable s = loadSettings(mode);
        // Each pass removes the first remaining line break, so "hi\nthere \n" becomes "hithere "
        // and then "hithere" after trim; the loop ends once indexOf returns -1.
        for (int beg = 0; (beg = text.indexOf('\n')) != -1;) {
            text = text.substring(0, text.indexOf('\n')) + text.substring(text.indexOf('\n') + 1);
        }
        s.put("psm", text.trim());

        saveSettings(mode, s);
    }

    /**
     * Returns the stored "psm" value for mode, or a default text from Strings when no such key
     * exists, which includes the case of a missing per-mode store.
     */
    public final String getPsm(char mode) {
        Hashtable s = loadSettings(mode);
        String text = null;
        if (s.containsKey("psm")) {
            text = (String) s.get("psm");
        } else {
            text = Strings.get(84);
        }
        return text;

    }

    /**
     * Writes the map s to the store for mode as one record per entry, each holding the UTF string
     * key + "\n" + value, and creates the store if needed. It updates by diff: existing records
     * whose key is absent or whose value differs are deleted, matching ones are kept with their
     * keys removed from s, and the keys left in s are added as new records. s is therefore
     * modified and ends up holding only the entries that were written. An empty map deletes every
     * record of the store.
     */
    public static void saveSettings(char mode, Hashtable s) {

        RecordStore rs = null;
        DataOutputStream dos;
        ByteArrayOutputStream baos;
        try {
            rs = RecordStore.openRecordStore("im_tr_settings" + mode, true);
            baos = null;
            dos = null;

            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            String record = null;

            RecordEnumeration rre = rs.enumerateRecords(null, null, false);
            if (s.size() > 0) {
                while (rre.hasNextElement()) {
                    int recordId = rre.nextRecordId();
                    byte[] data = rs.getRecord(recordId);
                    bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bais);
                    record = dis.readUTF();
                    // The key ends at the first newline and the value is the rest, so keys must
                    // not contain '\n' while values may.
                    String key = record.substring(0, record.indexOf("\n"));
                    String val = record.substring(record.indexOf("\n") + 1);
                    // Example: stored {login=a, psm=x} and s {login=a, psm=y} delete the psm
                    // record, keep login, and leave s as {psm=y}.
                    if (!s.containsKey(key) || !(s.get(key).equals(val))) {
                        rs.deleteRecord(recordId);
                    } else {
                        // Removing the key marks it as already stored, so the loop below does not
                        // add a duplicate record.
                        s.remove(key);
                    }
                }

                // What remains in s is new or changed, and each entry gets its own fresh buffer
                // and record.
                Enumeration keys = s.keys();
                while (keys.hasMoreElements()) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    Object key = keys.nextElement();
                    // The value is converted by string concatenation, so loadSettings returns it
                    // as a String.
                    dos.writeUTF(key + "\n" + s.get(key));
                    rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
                }
            } else {
                // With no entries to keep, every existing record is removed.
                while (rre.hasNextElement()) {
                    int recordId = rre.nextRecordId();
                    rs.deleteRecord(recordId);
                }
            }

        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }

    }

    /**
     * Reads every record of the store for mode into a map of key to value strings, splitting each
     * record at its first '\n'. The store is opened without creating it, so a missing store
     * throws, is caught, and an empty map is returned. A record without a newline throws on
     * substring and ends the load with the entries read so far, and a repeated key keeps the value
     * of the record enumerated last.
     */
    public static Hashtable loadSettings(char mode) {

        Hashtable s = new Hashtable();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("im_tr_settings" + mode, false);
            RecordEnumeration rre = rs.enumerateRecords(null, null, false);
            if (rre.numRecords() > 0) {
                byte[] data = null;
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                String record = null;
                String key;
                String val;

                while (rre.hasNextElement()) {
                    // Enumeration order is unspecified, because no comparator is given.
                    data = rre.nextRecord();
                    bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bais);
                    record = dis.readUTF();
                    key = record.substring(0, record.indexOf("\n"));
                    val = record.substring(record.indexOf("\n") + 1);
                    s.put(key, val);
                }
            }

        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }

        return s;
    }

    /**
     * Parses "acctype" from the settings of mode 'K'; a missing key makes parseInt throw on null,
     * and non-numeric text throws likewise, so both cases yield 0.
     */
    public final int getAccType() {
        Hashtable s = loadSettings('K');
        int atyp = 0;
        try {
            atyp = Integer.parseInt((String) s.get("acctype"));
        } catch (Exception e) {
        }
        return atyp;
    }

    /**
     * True only when the per-mode store exists, has at least one record, and its settings hold
     * non-empty "login" and "password" values; a missing store makes the open throw, which yields
     * false.
     */
    public final boolean hasCredentials(char mode) {
        boolean toReturn = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("im_tr_settings" + mode, false);
            RecordEnumeration rre = rs.enumerateRecords(null, null, false);
            if (rre.numRecords() > 0) {
            } else {
                toReturn = false;
            }
            // loadSettings opens the same store again while this method still holds it open, and
            // reads the full map.
            Hashtable h = loadSettings(mode);
            // Both the empty string and null are checked, because loadSettings leaves absent keys
            // out and get then returns null.
            if ("".equals(h.get("password")) || null == h.get("password")) {
                toReturn = false;
            }
            if ("".equals(h.get("login")) || null == h.get("login")) {
                toReturn = false;
            }
        } catch (Exception ex) {
            toReturn = false;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return toReturn;
    }

    /**
     * Returns the UTF string in record 1, or null when the store is missing or the record cannot
     * be read. Before saveLogin runs, record 1 holds the one-byte placeholder from initRecords,
     * which is too short for readUTF's two-byte length prefix, so null is returned.
     */
    public final String getSkypeName() {
        DataInputStream dis;
        String toReturn = null;
        RecordStore rs = null;
        try {
            // Opened without creating, so a missing store takes the null path instead of producing
            // an empty store.
            rs = RecordStore.openRecordStore("SkypeSettings", false);
            byte[] data = rs.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            toReturn = dis.readUTF();
        } catch (Exception ex) {
            toReturn = null;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return toReturn;
    }

    /**
     * Caches loginName, then writes it as UTF to record 1 and rememberMe as one boolean byte to
     * record 3. Separate buffers are needed because each setRecord takes the whole byte array.
     * Both records must already exist from initRecords, and a failure on record 1 skips record 3
     * as well.
     */
    public final void saveLogin(String loginName, boolean rememberMe) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        DataOutputStream dos2 = new DataOutputStream(baos2);
        RecordStore rs = null;
        skypeName = loginName;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            dos.writeUTF(loginName);
            dos2.writeBoolean(rememberMe);
            rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.setRecord(3, baos2.toByteArray(), 0, baos2.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Returns the UTF string in record 2, or null if the store or record is missing or still holds
     * the one-byte placeholder.
     */
    public final String getPassword() {
        DataInputStream dis;
        String toReturn = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", false);
            byte[] data = rs.getRecord(2);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            toReturn = dis.readUTF();

        } catch (Exception ex) {
            toReturn = null;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return toReturn;
    }

    /**
     * Caches the value and writes it as one UTF string to record 2; a null password makes writeUTF
     * throw, so nothing is stored.
     */
    public final void savePassword(String password) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordStore rs = null;
        this.password = password;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            dos.writeUTF(password);
            rs.setRecord(2, baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Reads one boolean from record 3; a placeholder byte of 0 reads as false, and any failure
     * also gives false.
     */
    public static boolean getRememberFlag() {
        DataInputStream dis;
        int regForm = 0;
        boolean toReturn = false;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", false);
            byte[] data = rs.getRecord(3);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            toReturn = dis.readBoolean();
        } catch (Exception ex) {
            toReturn = false;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return toReturn;
    }

    /**
     * Stores a as a four-byte int in record id p of the fixed-id store; p must be an existing id,
     * otherwise the write is dropped silently.
     */
    public static void saveInt(int a, int p) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            dos.writeInt(a);
            rs.setRecord(p, baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Returns the int in record p, or 0 when the store or record is missing or the record is
     * shorter than four bytes, as the initRecords placeholders are.
     */
    public static int loadInt(int p) {
        DataInputStream dis;
        int toReturn = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", false);
            byte[] data = rs.getRecord(p);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            toReturn = dis.readInt();

        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return toReturn;
    }

    /**
     * Stores a as an eight-byte long in record id p; as with saveInt, the record must already
     * exist.
     */
    public static void saveLong(long a, int p) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            dos.writeLong(a);
            rs.setRecord(p, baos.toByteArray(), 0, baos.toByteArray().length);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Returns the long in record p, or 0 on any failure; record 17 is the one initRecords seeds
     * with a long.
     */
    public static long loadLong(int p) {
        DataInputStream dis;
        long toReturn = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", false);
            byte[] data = rs.getRecord(p);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            toReturn = dis.readLong();

        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
        return toReturn;
    }

    /**
     * Creates the fixed-id store when needed and adds placeholder records until ids 1 through 23
     * exist, seeding chosen ids with defaults. Ids 18 and 20 get an empty UTF string, 17 a long 0,
     * 13 Config.defaultCount, and 7, 11 and 15 the int 1. Ids 6, 8, 9, 10, 14, 19, 21 and 22 get
     * the int 0, while ids 1 to 5, 12, 16 and 23 keep a single zero byte. A store that already
     * holds 23 or more records is left untouched.
     */
    public static void initRecords() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SkypeSettings", true);
            int rc = rs.getNumRecords();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Add missing records up to id 22 and fill some of them with defaults
            for (int i = rc; i <= 22; i++) {
                // In a fresh store the add on pass i creates id i + 1, so id i already exists when
                // that pass calls setRecord.
                rs.addRecord(new byte[1], 0, 1);
                if (i == 8) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(8, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 22) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(22, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 19) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(19, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 21) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(21, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 18) { //~ Recent contacts
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeUTF("");
                    rs.setRecord(18, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 20) { //~ Accounts
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeUTF("");
                    rs.setRecord(20, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 15) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(1);
                    rs.setRecord(15, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 14) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(14, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 13) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(Config.defaultCount);
                    rs.setRecord(13, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 9) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(9, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 10) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(10, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 6) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(0);
                    rs.setRecord(6, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 11) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(1);
                    rs.setRecord(11, baos.toByteArray(), 0, baos.toByteArray().length);

                } else if (i == 7) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeInt(1);
                    rs.setRecord(7, baos.toByteArray(), 0, baos.toByteArray().length);
                } else if (i == 17) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    dos.writeLong(0l);
                    rs.setRecord(17, baos.toByteArray(), 0, baos.toByteArray().length);
                }

            }
            baos.close();
            dos.close();
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }

    /**
     * Saves the current system time through saveTimestamp.
     */
    public static void saveCurrentTime() {
        long millis = System.currentTimeMillis();
        saveTimestamp(millis);
    }

    /**
     * Keeps one long in record 1 of a separate store. On an empty store a one-byte placeholder is
     * added first; in a new store it receives id 1, so setRecord(1) can then overwrite it.
     * Failures are swallowed.
     */
    private static void saveTimestamp(long millis) {
        try {
            RecordStore rs = RecordStore.openRecordStore("jamba_skype_rs", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(new byte[1], 0, 1);
            }
            dos.writeLong(millis);
            rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);

            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the long in record 1 of the timestamp store, or 0 when nothing has been saved. The
     * store is opened with create set, so on first use an empty store is created, the missing
     * record throws, and the catch returns 0 after trying to close the store.
     */
    public static long loadTimestamp() {
        RecordStore rs = null;
        long epoch = 0;
        try {
            rs = RecordStore.openRecordStore("jamba_skype_rs", true);
            byte[] data = rs.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            epoch = dis.readLong();
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception err) {
            }
            epoch = 0;
        }
        return epoch;
    }

    /**
     * Saves a timestamp 150 days before now into the same record that saveCurrentTime writes.
     */
    public static void setTimestampExpired() {
        long curMillis = System.currentTimeMillis();
        long expTime = 0;
        expTime = System.currentTimeMillis();
        // The (long) cast makes the last multiplication long: 24*60*60*1000 is 86,400,000 as an
        // int, and times 150 it gives 12,960,000,000 ms, which would overflow an int.
        expTime -= 24 * 60 * 60 * 1000 * (long) 150; //~ 150 days
        saveTimestamp(expTime);
    }

}
