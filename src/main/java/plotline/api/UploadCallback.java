package plotline.api;

import org.json.JSONObject;

/**
 * Receives the data of a server reply.
 */
public interface UploadCallback {
    void onResult(JSONObject data);
}
