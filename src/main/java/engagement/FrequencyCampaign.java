package engagement;

import org.json.JSONObject;

import app.engagement.CampaignConfig2;

/**
 * A journey: a campaign whose trigger enters the user into a sequence of flows.
 */
public class FrequencyCampaign extends CampaignConfig2 {
    public FrequencyCampaign(JSONObject json) {
        super(json);
        this.type = "JOURNEY";
        this.id = json.optString("journeyId", "");
    }
}
