/*
 * Builds a trigger configuration from JSON: trigger events, user filters, attributes, labels, a
 * frequency-cap flag, nested loader settings and dismiss events, each optional key falling back to
 * its field default. A JSONException stops parsing and is logged, keeping the fields already set.
 * submitTriggers wraps configs and a callback in an EligibilityChecker and posts it on EventBus.
 * type and id are left empty here; StudyConfig fills them.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.engagement2.EligibilityChecker;
import app.engagement2.TriggerCallback;
import app.plotline.view.DebugLog;
import util.ViewUtils;
import app.screenshot.EventBus;

public class CampaignConfig2 {

    public List<String> triggerEvents = new ArrayList<>();
    public String id = "";
    /**
     * Unlike the other collections this one has no initial value, so it is null when the JSON has
     * no userFilters key.
     */
    public List<UserFilter> userFilters;
    public List<String> userAttributes = new ArrayList<>();
    public JSONObject eventAttributes = new JSONObject();
    public String type = "";
    public JSONObject labels = null;
    public Boolean ignoreFreqCap = false;
    public CampaignConfig loaderSettings = new CampaignConfig();
    public Set<String> dismissEvents = new HashSet<>();

    public CampaignConfig2(JSONObject json) {
        try {
            // Parse common fields
            if (json.has("triggerEvents")) {
                this.triggerEvents = ViewUtils.jsonToStringList(json.getJSONArray("triggerEvents"));
            }
            if (json.has("userFilters")) {
                this.userFilters = UserFilter.parseFilters(json.getJSONArray("userFilters"));
            }
            if (json.has("userAttributes")) {
                this.userAttributes = ViewUtils.jsonToStringList(json.getJSONArray("userAttributes"));
            }
            if (json.has("eventAttributes")) {
                this.eventAttributes = json.getJSONObject("eventAttributes");
            }

            // Read from the key shouldIgnoreFreqCap; a missing key gives false.
            this.ignoreFreqCap = json.optBoolean("shouldIgnoreFreqCap", false);

            if (json.has("loaderSettings")) {
                loaderSettings = new CampaignConfig(json.getJSONObject("loaderSettings"));
            }

            // optJSONObject yields null when the key is absent or not an object, so labels may be
            // null.
            labels = json.optJSONObject("labels");

            // Read without a has check, so a missing key throws into the catch and dismissEvents
            // stays empty; because it is read last, every earlier field is already set.
            JSONArray dismissEventsArray  = json.getJSONArray("dismissEvents");
            for (int i = 0; i < dismissEventsArray.length(); i++) {
                dismissEvents.add(dismissEventsArray.getString(i));
            }

        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    // Posts the given triggers together with the callback
    public static void submitTriggers(List<CampaignConfig2> triggers, TriggerCallback callback) {
        EventBus.post(new EligibilityChecker(triggers, callback));
    }


}
