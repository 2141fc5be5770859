package app.engagement;

import androidx.annotation.Keep;

import app.plotline.view.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature-flag campaign. It is rebuilt from its stored JSON on every FeatureFlagClient lookup.
 */
public class FeatureFlagCampaign extends CampaignConfig2 {
    // Whether or not the user is in the target group for the campaign
    public Boolean inTargetGroup = false;

    // Payload of the flag
    public String payload = "";

    // key of feature-flag
    public String key = "";

    // The variant Id of the experiment
    public String variantId = "";

    // The key of experiment represent the type of experiment
    public String experimentType = "";

    // Whether the user is a test user
    public Boolean isTestUser = false;

    /**
     * isTestUser and userFilters are not written here, so a campaign rebuilt from this JSON has
     * them at their defaults.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", this.key);
            json.put("inTargetGroup", this.inTargetGroup);
            json.put("featureFlagId", this.id);
            json.put("experimentType", this.experimentType);
            json.put("variantId", this.variantId);
            json.put("payload", this.payload);
        } catch (JSONException e) {
        }
        return json;
    }

    @Keep
    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public FeatureFlagCampaign(JSONObject json) {
        super(json);
        try {
            this.type = "FEATURE_FLAG";
            // Required. For an empty object such as "{}", parsing stops here, so inTargetGroup
            // stays false and the strings stay empty.
            this.id = json.getString("featureFlagId");
            this.experimentType = json.optString("experimentType", "");
            this.inTargetGroup = json.optBoolean("inTargetGroup", false);
            this.payload = json.optString("payload", "");
            this.variantId = json.optString("variantId", "");
            this.key = json.optString("key", "");
            // Required. If it is missing, isTestUser is never read and stays false.
            this.userFilters = UserFilter.parseFilters(json.getJSONArray("userFilters"));
            this.isTestUser = json.optBoolean("isTestUser", false);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
}
