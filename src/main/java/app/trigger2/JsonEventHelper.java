/*
 * Wraps a JSON object in a JsonEvent and posts it on EventBus.
 */
package app.trigger2;

import app.screenshot.EventBus;
import app.engagement2.JsonEvent;

import org.json.JSONObject;

public class JsonEventHelper {
    public static void dispatchJson(JSONObject data) {
        EventBus.post(new JsonEvent(data));
    }
}
