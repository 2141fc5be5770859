package app.session;

/**
 * The app's redirect handler: receives the URL of a redirect action instead of the SDK opening it.
 */
public interface ClickListener {
    void handleUrl(String url);
}
