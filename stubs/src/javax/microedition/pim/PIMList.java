package javax.microedition.pim;

import java.util.Enumeration;

/** Stand-in for the JSR-75 PIM API: a list of PIM items. */
public interface PIMList {

	Enumeration items() throws PIMException;

	boolean isSupportedField(int field);
}
