/*
 * Requires a non-blank number under the channel key, and rejects the response when its
 * subscription field is exactly "FALSE"; any other value, or a missing one, passes.
 */
package app.push.responses;

import org.json.JSONObject;

public class WhatsAppRule extends ResponseRule {
    public WhatsAppRule() {
        super("u_mb");
    }

    @Override
    public boolean isSuccessful(JSONObject config, JSONObject response) {
        readConfig(config);
        boolean hasNumber = isNotBlank(response.optString(this.channel));
        return response.optString("moe_wa_subscription").equals("FALSE") ? false : hasNumber;
    }

    @Override
    public void readConfig(JSONObject config) {
        updateAttribute(config);
    }
}
