package core;

/**
 * Base of the SDK's own checked exceptions; the message says what went wrong.
 */
public class BaseItem extends Exception {
    public BaseItem(String message) {
        super(message);
    }
}
