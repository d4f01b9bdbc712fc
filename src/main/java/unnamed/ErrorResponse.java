/*
 * Parses an error element from an XmlReader by reading events until its end tag. It sets
 * userNotLoggedIn when a user-not-logged-in child start tag appears; the other error names it
 * tests leave no state.
 */
package unnamed;

public final class ErrorResponse implements Response {

	public boolean userNotLoggedIn = false;

	public ErrorResponse(XmlReader parser) throws Exception {
		parser.expect(64, null, "error");

		while (!parser.matches(16, null, "error")) {
			ParseEvent nextEvt;

			nextEvt = parser.readNext();

			if (nextEvt.type == 64) {
				if (nextEvt.getName().equals("skype-not-running")) {
				} else if (nextEvt.getName().equals("user-not-logged-in")) {
					userNotLoggedIn = true;
				} else if (nextEvt.getName().equals("connection-timeout")) {
				} else if (nextEvt.getName().equals("invalid-xml")) {
				}
			}
		}

		parser.expect(16, null, "error");
	}

	public final String getText() {
		// Returns an empty string whatever error was parsed.
		return "";
	}
}
