package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the JSR-75 PIM API: the address book, read from the UTF-8 text file named by the
 * system property "pim.contacts" (unset: an empty address book; unreadable: openPIMList throws).
 * One contact a line: NAME;NUMBER;NUMBER... Blank lines and lines starting with '#' are skipped.
 * NAME is the formatted name ("John Smith"), or, when it holds a ',', the name parts
 * family,given,other,prefix ("Smith,John,,Dr"; empty parts are absent).
 */
final class AddressBook extends PIM {

	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST || mode != READ_ONLY) {
			throw new PIMException("only a read-only contact list is available");
		}
		Book book = new Book();
		String path = System.getProperty("pim.contacts");
		if (path == null || path.length() == 0) {
			return book;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && line.charAt(0) != '#') {
						book.contacts.addElement(new Entry(line));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PIMException("cannot read address book " + path + ": " + e.getMessage());
		}
		return book;
	}

	static final class Book implements ContactList {

		Vector contacts = new Vector();

		public Enumeration items() throws PIMException {
			return contacts.elements();
		}

		public boolean isSupportedField(int field) {
			return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
		}
	}

	/** Splits s at each separator; empty parts become null. */
	private static Vector split(String s, char sep) {
		Vector parts = new Vector();
		int start = 0;
		while (true) {
			int end = s.indexOf(sep, start);
			String part = (end < 0 ? s.substring(start) : s.substring(start, end)).trim();
			parts.addElement(part.length() == 0 ? null : part);
			if (end < 0) {
				return parts;
			}
			start = end + 1;
		}
	}

	static final class Entry implements Contact {

		private String formattedName;

		private String[] name;

		private Vector tels = new Vector();

		Entry(String line) {
			Vector fields = split(line, ';');
			String n = (String) fields.elementAt(0);
			if (n != null && n.indexOf(',') >= 0) {
				Vector parts = split(n, ',');
				name = new String[5];
				for (int i = 0; i < parts.size() && i < 4; i++) {
					name[i] = (String) parts.elementAt(i);
				}
			} else {
				formattedName = n;
			}
			for (int i = 1; i < fields.size(); i++) {
				if (fields.elementAt(i) != null) {
					tels.addElement(fields.elementAt(i));
				}
			}
		}

		public int countValues(int field) {
			if (field == FORMATTED_NAME) {
				return formattedName == null ? 0 : 1;
			}
			if (field == NAME) {
				return name == null ? 0 : 1;
			}
			// Any other field counts as 0 here. JSR-75 instead throws UnsupportedFieldException
			// for a field the item does not support.
			return field == TEL ? tels.size() : 0;
		}

		public String getString(int field, int index) {
			if (field == TEL) {
				return (String) tels.elementAt(index);
			}
			if (field == FORMATTED_NAME && formattedName != null && index == 0) {
				return formattedName;
			}
			throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
		}

		public String[] getStringArray(int field, int index) {
			if (field == NAME && name != null && index == 0) {
				String[] copy = new String[name.length];
				System.arraycopy(name, 0, copy, 0, name.length);
				return copy;
			}
			throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
		}
	}
}
