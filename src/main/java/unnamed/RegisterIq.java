/*
 * Register query stanza. One constructor parses a jabber:iq:register query, taking the username
 * and password text and noting a registered child; toXml writes username and password back inside
 * a query element. getType reports 3.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class RegisterIq extends Stanza {
	private String username = "";
	private String password = "";
	public boolean registered = false;

	public RegisterIq() {
	}

	public RegisterIq(XmlReader parser) throws Exception {
		// Event type 64 is the start tag and 16 the end tag, matching the expect and matches pairs
		// around the loop.
		parser.expect(64, "jabber:iq:register", "query");

		while (!parser.matches(16, "jabber:iq:register", "query")) {
			ParseEvent evt;

			if ((evt = parser.readNext()).type == 64) {
				if (evt.getName().equals("username")) {
					// Event type 128 is taken as text. If the next event is not text, the field
					// becomes empty and that event has already been consumed.
					if ((evt = parser.readNext()).type == 128)
						username = evt.text;
					else
						username = "";
				} else if (evt.getName().equals("password")) {
					if ((evt = parser.readNext()).type == 128)
						password = evt.text;
					else
						password = "";
				} else if (evt.getName().equals("registered")) {
					registered = true;
				}
			}
		}

		parser.expect(16, "jabber:iq:register", "query");

	}

	public final String toXml() {
		String xml = null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		XmlWriter xmlWriter = new XmlWriter(new OutputStreamWriter(buf));

		try {
			// header
			xmlWriter.startNamespacedElement("jabber:iq:register", "query");
			xmlWriter.closeStartTag();

			// Both fields start as empty strings, so an object made with the no-argument
			// constructor writes self-closing username and password elements.
			if (username != null) {
				xmlWriter.startLocalElement("username");

				// An empty value skips closeStartTag, so endElement writes a self-closing element.
				if (!username.equals("")) {
					xmlWriter.closeStartTag();
					xmlWriter.writeText(username);
				}

				xmlWriter.endElement();
			}

			if (password != null) {
				xmlWriter.startLocalElement("password");

				if (!password.equals("")) {
					xmlWriter.closeStartTag();
					xmlWriter.writeText(password);
				}

				xmlWriter.endElement();
			}

			xmlWriter.endElement();
			// If an IOException is thrown earlier, this is skipped and the method returns null.
			xml = buf.toString();
			buf.close();

		} catch (IOException e) {
		}

		return xml;
	}

	public final int getType() {
		return 3;
	}
}
