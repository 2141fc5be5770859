/*
 * Pairs an event name with its JSON properties, built directly or from a JSON object.
 */
package app.engagement;

import org.json.JSONObject;

import app.plotline.view.DebugLog;

public class TrackedEvent {
  public String eventName;
  public JSONObject properties;
  public TrackedEvent(String eventName, JSONObject properties) {

    this.eventName = eventName;
    this.properties = properties;
  }

  public TrackedEvent(JSONObject eventObj) {
    // properties defaults to an empty object; a missing eventName is logged and leaves eventName
    // null.
    properties = new JSONObject();
    try {
      eventName = eventObj.getString("eventName");
      if (eventObj.has("properties")) {
        properties = eventObj.getJSONObject("properties");
      }
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }
}
