package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API: the entry point to the device address book
 * (see AddressBook for where it is read from). Only contact lists, read only.
 */
public abstract class PIM {

	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	protected PIM() {
	}

	public static PIM getInstance() {
		return new AddressBook();
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
