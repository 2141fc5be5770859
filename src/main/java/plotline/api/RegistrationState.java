package plotline.api;

import org.json.JSONObject;

/**
 * Receives a server reply whose status is "success", or hears of a failure.
 */
public interface RegistrationState {
    void onSuccess(JSONObject response);

    void onError();
}
