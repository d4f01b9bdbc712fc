package javax.wireless.messaging;

/** Stand-in for the JSR-120 WMA API: a message sent over a MessageConnection. */
public interface Message {
}
