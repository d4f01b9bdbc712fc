package javax.microedition.pim;

/** Stand-in for the JSR-75 PIM API: a list whose items are Contacts. */
public interface ContactList extends PIMList {
}
