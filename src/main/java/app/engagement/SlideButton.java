package app.engagement;

import org.json.JSONObject;

/**
 * A button action of a step: its type, the clicked element's id, the action data and target
 * platform, and whether it dismisses and ends the step (null means the caller's default).
 */
public class SlideButton {
    public String action;
    public String id;
    public String data;
    public String platform;
    public Boolean shouldDismiss;
    public Boolean shouldEnd;

    public SlideButton() {
    }

    public SlideButton(JSONObject json) {
        this.action = json.optString("action", null);
        this.id = json.optString("id", null);
        this.data = json.optString("data", null);
        this.platform = json.optString("platform", "ANDROID");
        this.shouldDismiss = json.has("shouldDismiss") ? json.optBoolean("shouldDismiss") : null;
        this.shouldEnd = json.has("shouldEnd") ? json.optBoolean("shouldEnd") : null;
    }
}
