/*
 * Logs a second user into the relay over a raw socket and keeps all it receives in one buffer,
 * filled by a daemon reader thread and read by text and waitFor. The constructor sends a stream
 * header, takes the session id from the reply, sends the login and returns once a reply with id
 * Jauth_test arrives.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

/**
 * Test support: a second user of the relay stand-in, speaking the client's stanzas over a socket
 * and keeping everything it receives as text.
 */
public final class TestUser {
    private final Socket socket;
    private final Writer out;
    private final StringBuffer received = new StringBuffer();

    public TestUser(String login, String password) throws Exception {
        socket = new Socket("127.0.0.1", 4443);
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        final Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
        Thread t = new Thread() {
            public void run() {
                try {
                    // Appends one character at a time under the buffer's lock, which text also
                    // takes; end of stream ends the loop, and any exception, such as close
                    // shutting the socket, ends the thread quietly.
                    for (int c; (c = in.read()) != -1;)
                        synchronized (received) {
                            received.append((char) c);
                        }
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread, so a reader still blocked on the socket does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        send(new StreamHeader("").toXml());
        String header = waitFor("id='");
        // For a header with id='1a2b3c4d', at points just past the opening quote and the next
        // quote ends the id, giving 1a2b3c4d.
        int at = header.indexOf("id='") + 4;
        LoginQuery auth = new LoginQuery();
        auth.sessionId = header.substring(at, header.indexOf('\'', at));
        auth.username = login;
        auth.password = password;
        IqStanza iq = new IqStanza();
        iq.type = "set";
        iq.id = "Jauth_test";
        iq.query = auth;
        send(iq.toXml());
        // Fails the test if no text with this id arrives within 10 s.
        waitFor("id='Jauth_test'");
    }

    public void send(String xml) throws Exception {
        out.write(xml);
        out.flush();
    }

    public void presence(String show, String status) throws Exception {
        PresenceStanza p = new PresenceStanza();
        p.show = show;
        p.status = status;
        send(p.toXml());
    }

    public void message(String to, String body) throws Exception {
        MessageStanza m = new MessageStanza();
        m.to = to + "@skype.localhost";
        m.type = "chat";
        m.body = body;
        send(m.toXml());
    }

    public String text() {
        synchronized (received) {
            return received.toString();
        }
    }

    /** Waits up to 10 s until the text received so far holds part; returns that text. */
    public String waitFor(String part) {
        // 200 tries with 50 ms pauses make the 10 s limit.
        for (int i = 0; i < 200; i++) {
            String s = text();
            if (s.indexOf(part) != -1)
                return s;
            Phone.sleep(50);
        }
        fail("not received: " + part + " in " + text());
        return null;
    }

    public void close() throws Exception {
        socket.close();
    }
}
