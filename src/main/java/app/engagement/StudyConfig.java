/*
 * Specializes the campaign config for studies: the parent constructor parses the common fields,
 * then type is set to STUDY and triggerEvents, userFilters and studyId are read again as required
 * keys.
 */
package app.engagement;

import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;
import util.ViewUtils;

public class StudyConfig extends CampaignConfig2 {

    // A study is uniquely identified by its studyId
    public StudyConfig(JSONObject json) {
        super(json);

        try {
            // Set first so type is STUDY even when a later key is missing.
            this.type = "STUDY";
            this.triggerEvents = ViewUtils.jsonToStringList(json.getJSONArray("triggerEvents"));
            this.userFilters = UserFilter.parseFilters(json.getJSONArray("userFilters"));
            this.id = json.getString("studyId");
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
}
