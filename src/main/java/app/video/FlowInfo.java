/*
 * Holds the ids that identify a flow placement (flow, page, fragment, element), an optional
 * element selector and margin filter, and active and completed flags. It turns them into a
 * colon-joined key and a JSON object. One constructor takes explicit values, and the other reads
 * the same keys that toJson writes.
 */
package app.video;

import app.engagement.ElementSelector;
import app.plotline.view.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowInfo {
    public String flowId;
    public boolean active;
    public boolean completed;
    public String clientPageId;
    public String clientFragmentId;
    public String clientElementId;
    public ElementSelector elementPosition;

    public FlowInfo(String flowId, String clientPageId, String clientFragmentId, String clientElementId, JSONArray marginFilter, ElementSelector position) {
        active = false;
        completed = false;
        this.flowId = flowId;
        this.clientPageId = clientPageId;
        this.clientFragmentId = clientFragmentId;
        this.clientElementId = clientElementId;
        this.marginFilter = marginFilter;
        this.elementPosition = position;
    }

    /**
     * Keys are read in order, and a missing one throws, leaving it and every later field unset;
     * the error is logged, not rethrown. Neither completed nor the element selector is read, so a
     * rebuilt object has completed false and uses the element-id form of the key.
     */
    public FlowInfo(JSONObject json) {
        active = false;
        completed = false;
        try {
            this.flowId = json.getString("flowId");
            this.clientPageId = json.getString("clientPageId");
            this.clientFragmentId = json.getString("clientFragmentId");
            this.clientElementId = json.getString("clientElementId");
            this.active = json.getBoolean("isActiveFlow");
            if (json.has("marginFilter")) {
                this.marginFilter = json.getJSONArray("marginFilter");
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * A null id shows up as the text null in the key.
     */
    public String toKey() {
        // A valid element selector replaces the element id in the key with its value, match type
        // and ancestor level.
        if (!ElementSelector.isValid(elementPosition))
            return flowId + ":" + clientPageId + ":" + clientFragmentId + ":" + clientElementId;
        else
            return flowId + ":" + clientPageId + ":" + clientFragmentId + ":" + elementPosition.value + ":" + elementPosition.matchType + ":" + elementPosition.ancestorLevel;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public JSONArray marginFilter;

    /**
     * completed and elementPosition are not written, and a null marginFilter leaves its key out.
     */
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("flowId", flowId);
            res.put("clientPageId", clientPageId);
            res.put("clientFragmentId", clientFragmentId);
            res.put("clientElementId", clientElementId);
            res.put("isActiveFlow", active);
            res.put("marginFilter", marginFilter);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return res;
    }
}
