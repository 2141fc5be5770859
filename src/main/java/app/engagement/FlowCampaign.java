/*
 * Parses one flow campaign from JSON into the fields FlowManager.addFlows checks and indexes:
 * trigger events, id, flow type, target element id or selector, user filters, and optional
 * journey, fragment and margin data. A JSONException is logged and ends parsing, so each field
 * after the failing key keeps its default or stays null.
 */
package app.engagement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;
import util.ViewUtils;

public class FlowCampaign extends CampaignConfig2
{
    public String flowType;
    public String journeyId;

    public String clientElementId;
    public String clientFragmentId = "";
    public Boolean shouldSendOnlyTrue = false;
    public Boolean repeatTrigger = false;
    public JSONArray marginFilter;
    public ElementSelector clientElementSelector;

    public FlowCampaign(JSONObject campaignJson) {
        super(campaignJson);
        try {
            this.type = "FLOW";
            // Required keys are read with throwing getters, so if triggerEvents is missing,
            // flowId, flowType and clientElementId are not read.
            this.triggerEvents = ViewUtils.jsonToStringList(campaignJson.getJSONArray("triggerEvents"));
            this.id = campaignJson.getString("flowId");
            this.flowType = campaignJson.getString("flowType");
            this.clientElementId = campaignJson.getString("clientElementId");

            // A literal "null" string from the JSON becomes an empty element id.
            if (this.clientElementId.equals("null")) {
                this.clientElementId = "";
            }
            if (campaignJson.has("clientFragmentId")) {
                this.clientFragmentId = campaignJson.getString("clientFragmentId");
            }
            if (campaignJson.has("journeyId")) {
                this.journeyId = campaignJson.getString("journeyId");
            }
            if (campaignJson.has("shouldSendOnlyTrue")) {
                this.shouldSendOnlyTrue = campaignJson.getBoolean("shouldSendOnlyTrue");
            }

            this.repeatTrigger = campaignJson.optBoolean("repeatTrigger", false);
            // userFilters is required and is read after the optional keys above, so its absence
            // leaves those set but skips marginFilter and clientElementSelector.
            this.userFilters = UserFilter.parseFilters(campaignJson.getJSONArray("userFilters"));

            if (campaignJson.has("marginFilter")) {
                this.marginFilter = campaignJson.getJSONArray("marginFilter");
            }

            if (campaignJson.has("clientElementSelector")) {
                this.clientElementSelector = new ElementSelector(campaignJson.getJSONObject("clientElementSelector"));
            }
        }
        catch (JSONException e)
        {
            DebugLog.logException(e);
            DebugLog.logMessage("Error parsing Flow JSON: " + e.getMessage());
        }

    }
}
