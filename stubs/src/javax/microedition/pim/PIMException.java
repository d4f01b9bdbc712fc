package javax.microedition.pim;

/** Stand-in for the JSR-75 PIM API: a failure to open or read a PIM list. */
public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
