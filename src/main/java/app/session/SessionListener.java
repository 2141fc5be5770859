package app.session;

/**
 * Hears of an error of the SDK's init call.
 */
public interface SessionListener {
    void onTimingStopped(String message);
}
