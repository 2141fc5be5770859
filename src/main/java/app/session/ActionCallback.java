package app.session;

/**
 * An in-app action queued until a screen is shown.
 */
public interface ActionCallback {
    void run();
}
