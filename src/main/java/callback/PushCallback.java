package callback;

/**
 * Hears the user's answer to the notification permission request.
 */
public interface PushCallback {
    void onPermissionResult(boolean granted);
}
