package app.engagement;

import java.util.ArrayList;

import app.plotline.view.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget campaign. Parsing stops at the first failing required key, and the fields after it keep
 * their defaults.
 */
public class WidgetCampaign extends CampaignConfig2
{
    // Step of DEFAULT widgets
    public Step step;

    // Stories content of STORIES widgets
    public StoriesContent stories = new StoriesContent();

    // Indicates what kind of widget this campaign has.
    // @TODO change to enum
    public String widgetType = "DEFAULT";
    /**
     * 86400000 ms is 24 hours.
     */
    public Long ttl = 86400000L; // ttl is in milliseconds

    public Boolean inTargetGroup = true;

    // Client element ID of the view inside which the widget should be rendered.
    public String clientElementId;

    // Pre-load height defines how tall the container view should be when first rendered.
    public Double preloadHeight = 0.0;

    // Defines the URL of the widget loader page.
    public String widgetLoaderUrl = "";

    // Defines if the widget view should be refreshed.
    public boolean shouldRefreshWidget;

    // Defines the time after which the widget should be refreshed.
    public int refreshInterval;

    // A widget outside its target group still shows when its fallback is enabled.
    public FallbackConfig fallbackConfig = new FallbackConfig();

    public String experimentType = "";

    // Extra properties sent with the widget's tracking events.
    public JSONObject trackingProperties = null;

    // Data handed to the app with the widget's callback actions.
    public JSONObject customData = null;

    public static class FallbackConfig {
        public boolean enabled = false;
    }

    public WidgetCampaign(JSONObject json)
    {
        super(json);
        try
        {
            this.type = "WIDGET";

            if (json.has("widgetId"))
            {
                // The widget ID replaces the id set by the parent constructor only when "widgetId"
                // is present.
                this.id = json.getString("widgetId");
            }
            // Required. If it is missing, the exception skips every assignment below, so
            // userFilters, widgetType and step keep their earlier values.
            this.clientElementId = json.getString("clientElementId");

            if (json.has("userFilters"))
            {
                this.userFilters = UserFilter.parseFilters(json.getJSONArray("userFilters"));
            }
            else
            {
                this.userFilters = new ArrayList<>();
            }

            if (json.has("widgetType"))
            {
                this.widgetType = json.getString("widgetType");
            }
            if (json.has("ttl"))
            {
                this.ttl = json.getLong("ttl");
            }

            // Defaults to 0.0 when no preload height is given.
            this.preloadHeight = json.optDouble("preloadHeight", 0.0);
            // With no default given, optString returns an empty string when the key is absent.
            this.widgetLoaderUrl = json.optString("widgetLoaderUrl");
            this.shouldRefreshWidget = json.optBoolean("shouldRefreshWidget", false);
            this.refreshInterval = json.optInt("refreshInterval", 1000);
            
            this.inTargetGroup = json.optBoolean("inTargetGroup", true);
            JSONObject fallback = json.optJSONObject("fallbackConfig");
            this.fallbackConfig.enabled = fallback != null && fallback.optBoolean("enabled", false);
            this.experimentType = json.optString("experimentType", "");
            this.trackingProperties = json.optJSONObject("trackingProperties");
            this.customData = json.optJSONObject("customData");

            // widgetType must be read before this switch. DEFAULT needs "widgetStep" and STORIES
            // needs "content"; if that key is missing, step stays null or stories stays empty.
            // Other types set neither.
            switch (this.widgetType)
            {
                case "DEFAULT":
                    this.step = new Step(json.getJSONObject("widgetStep"));
                    break;
                case "STORIES":
                        this.stories = new StoriesContent(json.getJSONObject("content"));
                        break;
                default:
                    break;
            }


        }
        catch (JSONException e)
        {
            DebugLog.logException(e);
        }
    }
}
