package javax.wireless.messaging;

/** Stand-in for the JSR-120 WMA API: a message whose payload is text. */
public interface TextMessage extends Message {

	void setPayloadText(String data);

	String getPayloadText();
}
