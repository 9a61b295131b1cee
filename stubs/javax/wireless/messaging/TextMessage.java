package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (WMA); see Message.
 */
public interface TextMessage extends Message {

  void setPayloadText(String text);
}
