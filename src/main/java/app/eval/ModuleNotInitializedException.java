/*
 * Checked exception signalling that a module was not added or initialised for evaluation. Its four
 * constructors mirror Exception's, and the no-argument one supplies a default message.
 */
package app.eval;

import androidx.annotation.Nullable;

public final class ModuleNotInitializedException extends Exception {
    public ModuleNotInitializedException() {
        super("Module not added or initialised for evaluation");
    }

    public ModuleNotInitializedException(@Nullable String message) {
        super(message);
    }

    public ModuleNotInitializedException(@Nullable Throwable cause) {
        super(cause);
    }

    public ModuleNotInitializedException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
