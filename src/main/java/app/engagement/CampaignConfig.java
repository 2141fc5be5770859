package app.engagement;

import org.json.JSONObject;

/**
 * The loader image shown while a campaign is requested. Disabled unless the JSON enables it.
 */
public class CampaignConfig {
    public boolean enabled = false;
    public String backgroundColor = "#80000000";
    public int imageWidth = 80;
    public String imageUrl = "";
    public long displayDuration = 3000;

    public CampaignConfig() {
    }

    public CampaignConfig(JSONObject json) {
        this.enabled = json.optBoolean("enabled", enabled);
        this.backgroundColor = json.optString("backgroundColor", backgroundColor);
        this.imageWidth = json.optInt("imageWidth", imageWidth);
        this.imageUrl = json.optString("imageUrl", imageUrl);
        this.displayDuration = json.optLong("displayDuration", displayDuration);
    }
}
