package app.engagement;

import android.content.Context;

import org.json.JSONObject;

import app.engagement2.FeatureFlagPrefs;
import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;

public class FeatureFlagClient {
    public Context context;

    /**
     * Each static accessor returns null, or false, when PlotlineSdk has no launcher.
     */
    public static String getVariant(String flagKey) {
        FeatureFlagClient client = PlotlineSdk.getInstance().getLauncher();
        if (client == null)
            return null;
        return client.fetchVariant(flagKey);
    }

    public static String getPayload(String flagKey) {
        FeatureFlagClient client = PlotlineSdk.getInstance().getLauncher();
        if (client == null)
            return null;
        return client.fetchPayload(flagKey);
    }

    public static Boolean isInTargetGroup(String flagKey) {
        FeatureFlagClient client = PlotlineSdk.getInstance().getLauncher();
        if (client == null)
            return false;
        return client.fetchInTargetGroup(flagKey);
    }

    /**
     * Creates a new instance of the feature-flag launcher.
     *
     * @param context Context associated with the launcher's app.
     */
    public FeatureFlagClient(Context context) {
        // The application context is kept, so the launcher does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Gets the resolved variant for the passed feature-flag key
     *
     * @param key key of the feature flag
     * @return the resolved variant or null
     */
    public String fetchVariant(String key) {
        try {
            // An unknown key yields "{}". The campaign then has default fields, so the method
            // returns null.
            String featureFlagJson = FeatureFlagPrefs.getFFString(this.context, key, "{}");
            FeatureFlagCampaign featureFlagCampaign = new FeatureFlagCampaign(new JSONObject(featureFlagJson));
            // A variant is returned only for "multi-variate" experiments. For any other type the
            // result is null, even when variantId is set.
            if (featureFlagCampaign.experimentType.equals("multi-variate")) {
                return featureFlagCampaign.variantId;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Gets the payload for a feature-flag key
     *
     * @param key key of the feature flag
     * @return the resolved payload or null
     */
    public String fetchPayload(String key) {
        try {
            String featureFlagJson = FeatureFlagPrefs.getFFString(this.context, key, "{}");
            FeatureFlagCampaign featureFlagCampaign = new FeatureFlagCampaign(new JSONObject(featureFlagJson));
            // The payload is returned only to users in the target group. Otherwise the result is
            // null.
            if (featureFlagCampaign.inTargetGroup) {
                return featureFlagCampaign.payload;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Gets whether the user is in target group feature-flag key
     *
     * @param key key of the feature flag
     * @return the resolved boolean or false
     */
    public Boolean fetchInTargetGroup(String key) {
        try {
            String featureFlagJson = FeatureFlagPrefs.getFFString(this.context, key, "{}");
            FeatureFlagCampaign featureFlagCampaign = new FeatureFlagCampaign(new JSONObject(featureFlagJson));
            // False both for an unknown key and for a stored flag without "featureFlagId".
            return featureFlagCampaign.inTargetGroup;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return false;
    }

}
