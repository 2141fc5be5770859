/*
 * Holds the look of a story widget: seen and unseen borders, thumbnail shape and size, spacing,
 * background image size, title styles, loader, favourite icon and an optional header. The JSON
 * constructor overrides only keys that are present; any exception stops parsing, is logged, and
 * leaves later fields at their defaults. isUsableString is a static check for string values that
 * carry real content.
 */
package app.engagement;

import org.json.JSONArray;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

public class StoryWidgetConfig {

    public String unseenBorderUrl = "";
    public String unseenBorderColor = "";
    public Boolean unseenBorderThroughImageUrl = true;
    public String seenBorderUrl = "";
    public String seenBorderColor = "";
    public String thumbnailType = "THUMBNAIL_TYPE_CIRCLE";
    public String loadingLottie = "https://cdn.example/media/loader.lottie";
    public String closeButtonUrl = "";
    public float[] padding = new float[4];
    public ImageConfig storyTitleStyle = new ImageConfig();
    /**
     * Stays null unless the JSON has widgetHeader.
     */
    public SlideNode header;
    public ImageConfig slideTitleStyle = new ImageConfig();
    public float thumbnailSize = 54f;
    public float borderSize = 61f;
    public float borderThickness = 4f;
    public float interStorySpacing = 16f;
    public float backgroundImageHeight = 240f;
    public float backgroundImageWidth = 135f;
    public float backgroundImageBorderRadius = 15f;
    public String favouriteIconUrl="";
    public int favouriteIconSize=22;
    public int loaderSize = 120;

    /**
     * False for null, blank text, or any text containing null in any letter case, e.g. Null or
     * nullable; true for other text.
     */
    public static boolean isUsableString(String value) {
        return value != null &&
                !value.trim().isEmpty() &&
                !value.toLowerCase().contains("null");
    }

    // Default constructor

    public StoryWidgetConfig() {}

    // Constructor that populates fields from JSON
    public StoryWidgetConfig(JSONObject json) {
        try {
            // Parse each field, assuming keys match JSON key names

            if(json.has("unseenBorderUrl")) {this.unseenBorderUrl = json.getString("unseenBorderUrl");}
            if(json.has("unseenBorderColor")) {this.unseenBorderColor = json.getString("unseenBorderColor");}
            if(json.has("unseenBorderThroughImageUrl")) {this.unseenBorderThroughImageUrl = json.getBoolean("unseenBorderThroughImageUrl");}
            if(json.has("seenBorderUrl")) {this.seenBorderUrl = json.getString("seenBorderUrl");}
            if(json.has("seenBorderColor")) {this.seenBorderColor = json.getString("seenBorderColor");}
            if(json.has("thumbnailType")) {this.thumbnailType = json.getString("thumbnailType");}
            if(json.has("closeButtonUrl")) {this.closeButtonUrl = json.getString("closeButtonUrl");}
            if(json.has("loadingLottie")) {this.loadingLottie = json.getString("loadingLottie");}
            // Read as a double and truncated toward zero, so 120.9 becomes 120.
            if(json.has("loaderSize")) {this.loaderSize = (int)json.getDouble("loaderSize");}

            if(json.has("padding")) {
                JSONArray paddingArray = json.getJSONArray("padding");
                // A fresh four-slot array: a shorter JSON array leaves the trailing slots at 0,
                // e.g. [8, 4] gives {8, 4, 0, 0}; more than four entries throw an index exception,
                // caught below, which leaves the fields after padding at their defaults.
                this.padding = new float[4];
                for (int i = 0; i < paddingArray.length(); i++) {
                    this.padding[i] = (float)paddingArray.getDouble(i);
                }
            }

            if(json.has("storyTitleStyle")) {this.storyTitleStyle = new ImageConfig(json.getJSONObject("storyTitleStyle"));}

            if(json.has("slideTitleStyle")) {this.slideTitleStyle = new ImageConfig(json.getJSONObject("slideTitleStyle"));}

            if(json.has("thumbnailSize")) {this.thumbnailSize = (float)json.getDouble("thumbnailSize");}
            if(json.has("borderSize")) {this.borderSize = (float)json.getDouble("borderSize");}
            // optDouble returns NaN instead of throwing when the value is not numeric, so
            // borderThickness can become NaN.
            if(json.has("borderThickness")) {this.borderThickness = (float)json.optDouble("borderThickness");}
            if(json.has("interStorySpacing")) {this.interStorySpacing = (float)json.getDouble("interStorySpacing");}
            if(json.has("backgroundImageHeight")) {this.backgroundImageHeight = (float)json.getDouble("backgroundImageHeight");}
            if(json.has("backgroundImageWidth")) {this.backgroundImageWidth = (float)json.getDouble("backgroundImageWidth");}
            if(json.has("backgroundImageBorderRadius")) {this.backgroundImageBorderRadius = (float)json.getDouble("backgroundImageBorderRadius");}
            // These two are always reassigned, falling back to empty and 22 when absent.
            this.favouriteIconUrl = json.optString("favouriteIconUrl", "");
            this.favouriteIconSize = json.optInt("favouriteIconSize", 22);

            if(json.has("widgetHeader")) {this.header = new SlideNode(json.optJSONObject("widgetHeader"));}

        } catch (Exception e) {
            // Catching Exception covers index errors from padding as well as JSON errors.
            DebugLog.logException(e);
        }
    }
}
