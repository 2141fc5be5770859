package keyboard;

/**
 * The channel that a deferred-component manager answers on; handed to it through
 * FlutterJniBridge.setMessageHandler.
 */
public interface PigeonMessages {
}
