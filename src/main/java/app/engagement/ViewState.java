package app.engagement;

import org.json.JSONObject;

/**
 * Which of a two-state container's items shows: the primary one while primaryVisible, and the
 * element whose signal flips it.
 */
public class ViewState {
    public boolean primaryVisible = true;
    public String elementId = "";

    public ViewState() {
    }

    public ViewState(JSONObject json) {
        this.primaryVisible = json.optBoolean("primaryVisible", primaryVisible);
        this.elementId = json.optString("elementId", elementId);
    }
}
