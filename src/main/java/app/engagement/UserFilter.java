/*
 * Describes one user-targeting filter from JSON: type, key, aggregate, relation, value, operator,
 * time range and reference event. Each key is optional and stays null when absent; keys are read
 * in order, so an exception is logged and leaves the later ones null. parseFilters turns an array
 * into a list, skipping entries that are not objects.
 */
package app.engagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plotline.view.DebugLog;

public class UserFilter {

    public String type;
    public String key;
    public String aggregate;
    public String relation;
    public String value;
    public String operator;
    public Long timerange;
    public String refevent;

    // Constructor that accepts a JSONObject and maps it to this object
    public UserFilter(JSONObject userFilterJson) {
        try {
            if(userFilterJson.has("type")) {this.type = userFilterJson.getString("type");}
            if(userFilterJson.has("key")) {this.key = userFilterJson.getString("key");}
            if(userFilterJson.has("aggregate")) {this.aggregate = userFilterJson.getString("aggregate");}
            if(userFilterJson.has("relation")) {this.relation = userFilterJson.getString("relation");}
            if(userFilterJson.has("value")) {this.value = userFilterJson.getString("value");}
            if(userFilterJson.has("operator")) {this.operator = userFilterJson.getString("operator");}
            // Skipped when the value reads as the text null, so timerange stays null.
            if(userFilterJson.has("timerange") && !userFilterJson.getString("timerange").equals("null")) {this.timerange = userFilterJson.getLong("timerange");}
            // We only include the refevent if it's defined
            if(userFilterJson.has("refevent") && !userFilterJson.getString("refevent").equals("null") && !userFilterJson.getString("refevent").isEmpty()) {this.refevent = userFilterJson.getString("refevent");}
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    // Constructor that accepts all parameters (for creating UserFilter objects manually if needed)
    public UserFilter(String type, String key, String aggregate, String relation, String value, String operator) {
        this.type = type;
        this.key = key;
        this.aggregate = aggregate;
        this.relation = relation;
        this.value = value;
        this.operator = operator;
    }

    // Parse a JSONArray into a List of UserFilter objects
    public static List<UserFilter> parseFilters(JSONArray userFiltersArray) {
        List<UserFilter> filters = new ArrayList<>();
        // An empty array gives an empty list, never null; the constructor catches its own errors,
        // so every object entry is added, even one with all fields null.
        for (int i = 0; i < userFiltersArray.length(); i++) {
            try {
                JSONObject filterJson = userFiltersArray.getJSONObject(i);
                filters.add(new UserFilter(filterJson));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return filters;
    }
}
