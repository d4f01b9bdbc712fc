package unnamed;

import java.io.IOException;

/** Thrown when every attempt to connect has failed. */
public class ConnectException extends IOException {

	/**
	 * The message describes the failure; it is caught like any IOException.
	 */
	public ConnectException(String message) {
		super(message);
	}
}
