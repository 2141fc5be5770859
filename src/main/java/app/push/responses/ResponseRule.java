/*
 * Base class for rules that judge a JSON response against a config. Each rule starts with a
 * default response key in channel, and updateAttribute lets the config replace it. The replacement
 * persists on the instance for later calls.
 */
package app.push.responses;

import org.json.JSONObject;

public abstract class ResponseRule {
    public String channel;

    public abstract boolean isSuccessful(JSONObject config, JSONObject response);

    public abstract void readConfig(JSONObject config);

    public ResponseRule(String channel) {
        this.channel = channel;
    }

    /**
     * True only for a non-null string that contains at least one non-whitespace character.
     */
    public boolean isNotBlank(String input) {
        return input != null && !input.trim().isEmpty();
    }

    /**
     * optString yields "" for a missing attribute, which is blank, so channel keeps its current
     * value in that case.
     */
    public void updateAttribute(JSONObject config) {
        String attribute = config.optString("attribute");
        if (isNotBlank(attribute)) {
            this.channel = attribute;
        }
    }
}
