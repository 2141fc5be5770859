package app.session;

import org.json.JSONObject;

/**
 * The app's event listener: hears each event the SDK tracks, with its properties.
 */
public interface DismissListener {
    void onEvent(String eventName, JSONObject properties);
}
