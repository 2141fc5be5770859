/*
 * Succeeds only when the response value under the channel key (the default key, or the config's
 * attribute) is exactly the string "200".
 */
package app.push.responses;

import org.json.JSONObject;

public class IosRule extends ResponseRule {
    public IosRule() {
        super("moe_rsp_ios");
    }

    @Override
    public boolean isSuccessful(JSONObject config, JSONObject response) {
        readConfig(config);
        return response.optString(this.channel).equals("200");
    }

    @Override
    public void readConfig(JSONObject config) {
        updateAttribute(config);
    }
}
