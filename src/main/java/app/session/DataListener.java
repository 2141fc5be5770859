package app.session;

import java.util.Map;

/**
 * The app's callback handler: receives the data of a callback action.
 */
public interface DataListener {
    void onEvent(Map<String, String> data);
}
