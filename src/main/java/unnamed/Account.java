package unnamed;

/**
 * The canVCall argument is accepted but not passed on.
 */
public final class Account extends Contact2 {
	public Account(char kind, String skypename, String fullname, byte trustLevel, boolean isOnline, boolean canVCall) {
		super(kind, skypename, fullname, trustLevel, isOnline);
	}
}
