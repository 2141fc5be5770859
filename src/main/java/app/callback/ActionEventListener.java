/*
 * Declares a callback that receives one action event, possibly null, on the main thread.
 */
package app.callback;

import androidx.annotation.MainThread;
import org.jetbrains.annotations.Nullable;

import model.ActionEvent;

public interface ActionEventListener {
    @MainThread
    void onEvent(final @Nullable @androidx.annotation.Nullable ActionEvent actionEvent);
}
