package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the JSR-120 WMA "sms://NUMBER" connection, which MicroEmulator's Connector loads
 * by this name. Sending a message is a purchase: send() fails (IOException) unless a test has set
 * {@link #paid}. Each message sent is recorded in {@link #sent} as "NUMBER:TEXT".
 */
public class Connection implements ConnectionImplementation, MessageConnection {

	/** Set only by a test's own call; nothing else may set it. */
	public static boolean paid = false;

	/** "NUMBER:TEXT" of every message sent, oldest first. */
	public static final Vector sent = new Vector();

	private String number;

	private boolean closed;

	public javax.microedition.io.Connection openConnection(String url, int mode, boolean timeouts)
			throws IOException {
		if (!url.startsWith("sms://") || url.length() == 6) {
			throw new IllegalArgumentException("not an sms address: " + url);
		}
		if (mode == Connector.READ) {
			throw new IOException("receiving messages is not supported");
		}
		Connection c = new Connection();
		int colon = url.indexOf(':', 6);
		c.number = colon < 0 ? url.substring(6) : url.substring(6, colon);
		return c;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("unsupported message type: " + type);
		}
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof Text)) {
			throw new IllegalArgumentException("not a message of this connection");
		}
		if (!paid) {
			throw new IOException("message not sent: no credit to pay for it");
		}
		String text = ((Text) msg).getPayloadText();
		sent.addElement(number + ":" + (text == null ? "" : text));
	}

	public void close() {
		closed = true;
	}

	static final class Text implements TextMessage {

		private String payload;

		public void setPayloadText(String data) {
			payload = data;
		}

		public String getPayloadText() {
			return payload;
		}
	}
}
