/*
 * Callback that receives a parsed JSON object and may throw JSONException.
 */
package deeplink;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject json) throws JSONException;
}
