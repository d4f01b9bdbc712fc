package javax.microedition.pim;

/** Stand-in for the JSR-75 PIM API: an address book entry (its field constants). */
public interface Contact extends PIMItem {

	int FORMATTED_NAME = 105;

	int NAME = 106;

	int TEL = 114;
}
