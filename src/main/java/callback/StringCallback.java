package callback;

import androidx.annotation.NonNull;

/**
 * Single-method callback; implementations may rely on the message being non-null.
 */
public interface StringCallback {

    /**
     * @param message the string passed to the callback
     */
    void onMessage(@NonNull final String message);
}
