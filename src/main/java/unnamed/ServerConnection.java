/*
 * Abstract connection contract: set a port, open data streams, and close directly or in
 * background.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class ServerConnection {
	public abstract void setPort(int port);

	public abstract DataInputStream openInput() throws Exception;

	public abstract DataOutputStream openOutput() throws Exception;

	public abstract void close();

	public abstract void closeInBackground();
}
