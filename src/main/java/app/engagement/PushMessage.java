/*
 * Reads a push payload's JSON into flat fields, with empty text or a fixed default for each
 * missing key. isPlotline and customData get special handling: the first is set only by a true
 * value, the second always ends up as a JSON object.
 */
package app.engagement;

import org.json.JSONObject;

/**
 * A push payload of this SDK. isPlotline is true only when the payload says so; missing text keys
 * are empty.
 */
public class PushMessage {
    public String notificationId;
    public String campaignId;
    public String title;
    public String message;
    public String subtitle;
    public String summary;
    public String channelId;
    public String channelName;
    public String channelDescription;
    public String image;
    public String iconImage;
    public String smallIconBackgroundColour;
    public String deepLink;
    public String androidNotificationPriority;
    public JSONObject customData;
    public boolean isPlotline;

    public PushMessage(JSONObject json) {
        // Accepts boolean true or the text "true" in any case, so "TRUE" gives true while "yes" or
        // no key gives false.
        this.isPlotline = "true".equalsIgnoreCase(json.optString("isPlotline", "false"));
        this.notificationId = json.optString("notificationId", "");
        this.campaignId = json.optString("campaignId", "");
        this.title = json.optString("title", "");
        this.message = json.optString("message", "");
        this.subtitle = json.optString("subtitle", "");
        this.summary = json.optString("summary", "");
        this.channelId = json.optString("channelId", "default");
        this.channelName = json.optString("channelName", "Notifications");
        this.channelDescription = json.optString("channelDescription", "");
        this.image = json.optString("image", "");
        this.iconImage = json.optString("iconImage", "");
        this.smallIconBackgroundColour = json.optString("smallIconBackgroundColour", "#000000");
        this.deepLink = json.optString("deepLink", "");
        this.androidNotificationPriority = json.optString("androidNotificationPriority", "DEFAULT");
        // customData may come as a nested object; otherwise its text form is parsed, with a
        // missing key read as "{}".
        JSONObject custom = json.optJSONObject("customData");
        if (custom == null) {
            try {
                custom = new JSONObject(json.optString("customData", "{}"));
            } catch (Exception e) {
                // Text that is not a JSON object, such as "abc" or "[1]", makes the parse throw
                // and leaves customData empty.
                custom = new JSONObject();
            }
        }
        this.customData = custom;
    }
}
