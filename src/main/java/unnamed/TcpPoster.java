/*
 * Wraps one socket or SSL stream connection to host:port for ServerConnection callers. The
 * connection opens lazily: openInput and openOutput call connect while closed is true. connect
 * tries up to retryCount times, with a 3 s pause after each failure. closeConnection, close and
 * closeInBackground release the streams and the connection and set closed, so the next open
 * reconnects.
 */
package unnamed;

import core.IMLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** Socket connection to the server.
 */
public final class TcpPoster extends ServerConnection {

    public String host;
    public int port;
    public StreamConnection connection;
    public DataInputStream input;
    public DataOutputStream output;

    /** Closed? */
    public boolean closed = true;

    /**
     * While false, running out of connect attempts throws ConnectException.
     */
    private boolean suppressErrors = false;

    private final boolean ssl;

    /** Does not open the connection yet. */
    public TcpPoster(String host, int port, boolean ssl) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }
    
    public final void setPort(int port) {
        this.port = port;
    }

    public final DataInputStream openInput() throws Exception {
        // The closed flag is checked again inside the synchronized connect, so two threads calling
        // at once open only one connection.
        if (closed) { connect(); }
        return input;
    }

    public final DataOutputStream openOutput() throws Exception {
        if (closed) { connect(); }
        return output;
    }

    public final void close() {
        closed = true;
        closeConnection();
    }

    private synchronized void connect() throws Exception {
        if (!closed) {
            return;  // opened by another thread? ok.
        }

        int count = retryCount;
        while (count > 0) {
            try {
                connection = (StreamConnection)Connector.open(
                    (ssl ? "ssl://" : "socket://") + host+":"+Integer.toString(port));
                input = ((InputConnection) connection).openDataInputStream();
                output = ((OutputConnection) connection).openDataOutputStream();
                closed = false;
                break;
            } catch(SecurityException sEx) {
                String label = Strings.get(71);

                Form form = new Form("Error");
                Command c2 = new Command(Strings.get(10), Command.SCREEN, 100);
                form.append(label);
                form.addCommand(c2);
                form.setCommandListener(new CommandListener() {
                    public void commandAction(Command c, Displayable s) {
                        IMLoader.getInstance().quit(false);
                    }
                });
                IMLoader.setScreen(form);

                return;
            } catch (Exception e) {
                // Each other failure costs one attempt plus a 3000 ms sleep. With retryCount 3,
                // three failures take about 9 s before count reaches 0.
                count--;
                try { 
                    Thread.sleep(3000); 
                } catch (Exception ex) {}
            }
        }
        // count is 0 here only when every attempt failed; a successful break leaves it positive.
        if ((count == 0) && (!suppressErrors)) {
            throw new ConnectException("Bad connect");
        }
    }

    /**
     * Static, so changing it affects every TcpPoster.
     */
    public static int retryCount = 3;

    public final void closeConnection() {
        synchronized(this) {  // guarantees atomicity
            try {
                // Closes the output, then the input, then the connection. An exception from one
                // skips the rest, but closed is still set to true.
                if (output != null) { 
                    output.close();
                    output = null;
                }
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (connection != null) {
                    ((Connection) connection).close();
                    connection = null;
                }
            } catch (Exception e) {
            }
            closed = true;
        }
    }

    public final void closeInBackground() {

        // Closing on a separate thread keeps the caller from blocking while the streams and socket
        // close.
        Thread t = new Thread() {

            public final void run() {
                closeConnection();
            }
        };

        t.start();

    }

}
