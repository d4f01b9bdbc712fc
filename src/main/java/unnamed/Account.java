/*
 * Wraps Contact2 with a constructor passing kind, name, nick, status and authorization.
 */
package unnamed;

public final class Account extends Contact2 {
	public Account(char kind, String skypename, String nick, byte status, boolean authorized, boolean canVCall) {
		super(kind, skypename, nick, status, authorized);
	}
}
