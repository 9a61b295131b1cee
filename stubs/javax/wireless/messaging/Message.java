package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (WMA), which MicroEmulator does not bring. Only the
 * members the game calls. The host has no sms protocol, so Connector.open("sms://...") fails and
 * no message is ever sent: billing answers unpaid.
 */
public interface Message {

  void setAddress(String address);
}
