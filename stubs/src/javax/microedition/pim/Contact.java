package javax.microedition.pim;

/** Stand-in for the JSR-75 PIM API: an address book entry (field and NAME array constants). */
public interface Contact extends PIMItem {

	int FORMATTED_NAME = 105;

	int NAME = 106;

	int TEL = 114;

	int NAME_FAMILY = 0;

	int NAME_GIVEN = 1;

	int NAME_OTHER = 2;

	int NAME_PREFIX = 3;

	int NAME_SUFFIX = 4;
}
