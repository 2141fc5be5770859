package callbacks;

/**
 * Told whether a widget view's widget, step or stories changed after a reload.
 */
public interface ChangeCallback {
    void onResult(boolean didChange);
}
