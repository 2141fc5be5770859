/*
 * Callback that receives one JSONArray through a single method.
 */
package app.video;

import org.json.JSONArray;

public interface JsonCallback {
    void onJsonReceived(JSONArray array);
}
