package unnamed;

import java.io.IOException;

/**
 * Writes outgoing stanzas; a message that cannot be written, or is sent after close(), goes to
 * onWriteFailed.
 */
public abstract class Transport {
    private boolean closed = false;

    public abstract void write(String message) throws IOException;

    public abstract void onWriteFailed(String message);

    public final void send(String message) {
        if (closed) {
            onWriteFailed(message);
            return;
        }
        try {
            write(message);
        } catch (Throwable e) {
            onWriteFailed(message);
        }
    }

    public final void close() {
        // Only marks the transport; later sends go to onWriteFailed without calling write.
        closed = true;
    }
}
