package messaging;

/**
 * A message channel's reply side, as the auth plugin's reply adapters use it.
 */
public final class MessageChannel {
  private MessageChannel() {}

  /** Sends one reply, a list, back to the caller on the channel. */
  public interface ListListener {
    void reply(Object reply);
  }
}
