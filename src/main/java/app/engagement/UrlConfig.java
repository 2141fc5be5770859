/*
 * Holds an optional base URL, null when built without JSON or when the JSON lacks baseUrl.
 */
package app.engagement;

import org.json.JSONObject;

import app.plotline.view.DebugLog;

public class UrlConfig {

    public String baseUrl = null;

    // Default constructor
    public UrlConfig() {}

    // Constructor that populates fields from JSON
    public UrlConfig(JSONObject json) {
        try {
            this.baseUrl = json.optString("baseUrl", null);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
