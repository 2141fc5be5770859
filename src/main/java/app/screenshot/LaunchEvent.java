/*
 * Starts the SDK on a background thread and applies the server's init response to the SDK
 * singleton, the state every step here shares. doInBackground records the key, user, app version
 * and server address, opens the database and installs the SDK's helpers. It then requests the init
 * response with apply as its callback. apply loads the campaign lists, settings and feature flags,
 * then releases the waiting widget listeners and replays the held events. Feature flags are
 * written to preferences at once and to the database in a task on the serial executor.
 */
package app.screenshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engagement.FeatureFlagClient;
import app.engagement2.FeatureFlag;
import app.engagement2.FeatureFlagDao;
import app.engagement2.FeatureFlagPrefs;
import app.engagement2.SdkPrefs;
import app.engagement2.StoryListEvent;
import app.plotline.view.DebugLog;
import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;
import app.trigger2.PlotlineWidgetView;
import plotline.api.PlotlineApi;

/**
 * The SDK's start: stores the key, user, server address and app version, opens the database, then
 * asks the server for the campaigns and settings and applies them. Once applied, the widget views
 * and events that waited for the start run, and events go through to the campaigns from then on.
 */
public class LaunchEvent extends AsyncTask<Void, Void, Void> {
    @SuppressLint("StaticFieldLeak")
    public final Context context;
    public final String apiKey;
    public final String userId;

    public LaunchEvent(Context context, String apiKey, String userId) {
        // Only the application context is kept, so the running task holds no Activity in memory.
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
        this.userId = userId;
    }

    @Override
    public Void doInBackground(Void... voids) {
        PlotlineSdk sdk = PlotlineSdk.getInstance();
        // Any failure in this setup is logged, and the init request below is still made.
        try {
            sdk.setApiKey(apiKey);
            sdk.setSessionUserId(userId);
            // A version given through setDeviceInfo stays when the package names none.
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (appVersion != null) {
                sdk.getDeviceInfo().setAppVersion(appVersion);
            }
            SdkPrefs.putString2(context, "apiKey", apiKey);
            SdkPrefs.putString2(context, "endpoint", sdk.getApiBaseUrl());
            SdkPrefs.putString2(context, "appVersion", sdk.getDeviceInfo().getAppVersion());
            sdk.openDatabase(context);
            sdk.setLauncher(new FeatureFlagClient(context));
            sdk.setRuleEngine(new EventQueue());
            sdk.setSessionTracker(new SessionTracker());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Off the main thread, so the call can read the cached response from the database.
        PlotlineApi.init(data -> apply(context, data));
        return null;
    }

    /**
     * Applies an init response. The campaign lists replace what was loaded before.
     */
    public static void apply(Context context, JSONObject data) {
        PlotlineSdk sdk = PlotlineSdk.getInstance();
        try {
            // Each list comes through array(), so a missing key empties the loaded list instead of
            // failing.
            sdk.setInitResponse(new StoryListEvent.InitResponse(data));
            sdk.getStateStore().clearFlows();
            sdk.getStateStore().addFlows(array(data, "flows"));
            sdk.getUserProperties().clearStudies();
            sdk.getUserProperties().loadStudies(array(data, "studies"));
            sdk.getFrequencyCaps().clearJourneys();
            sdk.getFrequencyCaps().loadJourneys(array(data, "journeys"));
            EventBus.post(new StoryListEvent(array(data, "widgets")));
            saveFeatureFlags(context, array(data, "featureFlags"));

            // Each setting falls back to the SDK's current value, so a key absent from the
            // response leaves that setting unchanged. The server keys and setters differ:
            // hiddenEvents feeds setHiddenSteps, selectedEvents feeds setHiddenFlowIds and
            // knownEvents feeds setStepTypes.
            sdk.setPushMode(data.optString("pushMode", sdk.getPushMode()));
            sdk.setHiddenSteps(strings(data, "hiddenEvents"));
            sdk.setHiddenFlowIds(strings(data, "selectedEvents"));
            sdk.setStepTypes(strings(data, "knownEvents"));
            sdk.setSessionThreshold(data.optInt("sessionCampaignLimit", sdk.sessionThreshold));
            sdk.setPendingEvents(propertyFilters(data.optJSONObject("propertyFilters")));
            sdk.setDeviceData(data.optJSONObject("sdkSettings"));
            sdk.setTestMode(data.optBoolean("testUser", sdk.isTestMode()));
            sdk.setLogsEnabled(data.optBoolean("logsEnabled", sdk.isLogsEnabled()));
            sdk.setAutoTrackEnabled(data.optBoolean("trackCustomEvents", sdk.isAutoTrackScreens()));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // This runs even when the try above stopped early. Each waiting widget view is told it is
        // ready, then the list is emptied so that none is told twice.
        for (PlotlineWidgetView.ReadyListener listener : sdk.getPendingCampaigns()) {
            listener.onReady();
        }
        sdk.clearPendingCampaigns();
        sdk.getPreferenceStore().syncFcmToken(context);
        sdk.setPreferenceFlag(true);
        // Events recorded before the start are replayed in their stored order, each as its name
        // and properties, after the flag above is set.
        List<Pair<String, JSONObject>> waiting = sdk.getRecentEvents();
        sdk.clearRecentEvents();
        for (Pair<String, JSONObject> event : waiting) {
            CampaignTrigger.trackEventWithProperties(event.first, event.second);
        }
    }

    /**
     * A missing key or a non-array value gives an empty array, so callers loop without null
     * checks.
     */
    public static JSONArray array(JSONObject data, String key) {
        JSONArray array = data.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    /**
     * Duplicates collapse, so ["a", "a", "b"] gives {a, b}; an absent key gives an empty set.
     */
    public static Set<String> strings(JSONObject data, String key) {
        Set<String> set = new HashSet<>();
        JSONArray array = array(data, key);
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    /**
     * {"Order": [{"name": "Big Order", "filters": [...]}, ...]} by tracked event name.
     */
    public static HashMap<String, ArrayList<JSONObject>> propertyFilters(JSONObject json) {
        // A null object gives an empty map.
        HashMap<String, ArrayList<JSONObject>> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> events = json.keys();
        while (events.hasNext()) {
            String event = events.next();
            ArrayList<JSONObject> definitions = new ArrayList<>();
            // Only object entries are kept, and an event whose value is not an array maps to an
            // empty list.
            JSONArray array = array(json, event);
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) definitions.add(array.optJSONObject(i));
            }
            map.put(event, definitions);
        }
        return map;
    }

    /**
     * Keeps each flag by key for FeatureFlagClient, stores it in the database, and reports the
     * flags whose assignment changed since the last start.
     */
    public static void saveFeatureFlags(Context context, JSONArray flags) {
        // byKey holds each flag's JSON text by key for the preferences. all maps the key to its
        // variantId or, when that is absent, to "true" or "false" from inTargetGroup: {"key": "x",
        // "inTargetGroup": true} gives x mapped to "true". A repeated key keeps the later flag,
        // and flags without a key enter neither map.
        Map<String, String> byKey = new HashMap<>();
        JSONObject all = new JSONObject();
        for (int i = 0; i < flags.length(); i++) {
            JSONObject flag = flags.optJSONObject(i);
            if (flag == null || !flag.has("key")) continue;
            byKey.put(flag.optString("key"), flag.toString());
            try {
                all.put(flag.optString("key"), flag.optString("variantId", String.valueOf(flag.optBoolean("inTargetGroup"))));
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        // The preferences are written before this method returns; the database part below runs
        // later.
        FeatureFlagPrefs.saveFFPrefs(context, byKey);
        // The task runs on the serial executor after tasks posted before it, and it reads the
        // flags array only when it runs.
        EventBus.post(new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                JSONArray updated = new JSONArray();
                try {
                    FeatureFlagDao dao = PlotlineSdk.getInstance().getDatabase().featureFlagDao();
                    for (int i = 0; i < flags.length(); i++) {
                        JSONObject json = flags.optJSONObject(i);
                        if (json == null || !json.has("featureFlagId")) continue;
                        FeatureFlag flag = new FeatureFlag();
                        flag.featureFlagId = json.getString("featureFlagId");
                        flag.key = json.optString("key");
                        flag.inTargetGroup = json.optBoolean("inTargetGroup");
                        flag.experimentType = json.optString("experimentType");
                        flag.variantId = json.optString("variantId", null);
                        flag.payload = json.optString("payload", null);
                        // A flag not yet stored is inserted and reported. One whose inTargetGroup
                        // and variantId match the stored row is skipped, so a change to key, type
                        // or payload alone is not written. Otherwise the row is updated and the
                        // flag reported.
                        FeatureFlag stored = dao.getFeatureFlag(flag.featureFlagId);
                        if (stored == null) {
                            dao.insertAll(flag);
                        } else if (stored.inTargetGroup.equals(flag.inTargetGroup) && java.util.Objects.equals(stored.variantId, flag.variantId)) {
                            continue;
                        } else {
                            dao.updateFeatureFlag(flag.featureFlagId, flag.key, flag.inTargetGroup, flag.experimentType, flag.variantId, flag.payload);
                        }
                        updated.put(json);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // This runs even after an exception, with the flags reported so far and the key
                // map of every keyed flag.
                PlotlineApi.updateFeatureFlags(updated, all);
                return null;
            }
        });
    }
}
