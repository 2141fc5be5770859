package events;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engagement2.EligibilityChecker;

/**
 * Expands a tracked event by its property filters. Each definition names a derived event and the
 * property conditions that must all hold, e.g. {"name": "Big Order", "filters": [{"key": "amount",
 * "relation": "GREATER_THAN", "value": "1000"}]}; the names of the matching definitions are
 * returned.
 */
public class EventMatcher {
    public static List<String> match(List<JSONObject> definitions, JSONObject properties) {
        List<String> names = new ArrayList<>();
        for (JSONObject definition : definitions) {
            JSONArray filters = definition.optJSONArray("filters");
            boolean matches = filters != null;
            for (int i = 0; matches && filters != null && i < filters.length(); i++) {
                JSONObject filter = filters.optJSONObject(i);
                matches = filter != null && matches(filter, properties);
            }
            if (matches && definition.has("name")) {
                names.add(definition.optString("name"));
            }
        }
        return names;
    }

    public static boolean matches(JSONObject filter, JSONObject properties) {
        String key = filter.optString("key");
        if (!properties.has(key)) {
            return "DOES_NOT_EXIST".equals(filter.optString("relation"));
        }
        String actual = properties.optString(key);
        String expected = filter.optString("value");
        switch (filter.optString("relation")) {
            case "EQUALS":
                return actual.equals(expected);
            case "NOT_EQUALS":
                return !actual.equals(expected);
            case "CONTAINS":
                return actual.contains(expected);
            case "GREATER_THAN":
                return EligibilityChecker.compareValues(actual, expected) > 0;
            case "LESS_THAN":
                return EligibilityChecker.compareValues(actual, expected) < 0;
            case "EXISTS":
                return true;
            default:
                return false;
        }
    }
}
