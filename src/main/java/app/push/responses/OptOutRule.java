/*
 * Accepts a response status of 200 or 201 outright, and accepts 202 only when the config's
 * reachability opt-out flag is false. Any other status is rejected.
 */
package app.push.responses;

import org.json.JSONObject;

public class OptOutRule extends ResponseRule {
    public boolean optedOut;

    public OptOutRule() {
        super("moe_rsp_android");
    }

    @Override
    public boolean isSuccessful(JSONObject sdkPreferences, JSONObject serverResponse) {
        readConfig(sdkPreferences);
        String status = serverResponse.optString(this.channel);
        // optString turns numbers into text, so a numeric 200 in the response also matches "200".
        if (status.equals("200") || status.equals("201")) {
            return true;
        }
        // For example, status "202" with the opt-out flag true gives false, and with the flag
        // false gives true.
        return !this.optedOut && status.equals("202");
    }

    @Override
    public void readConfig(JSONObject rules) {
        setOptedOut(rules.optBoolean("is_reachability_optout_enabled", false));
        updateAttribute(rules);
    }

    public final void setOptedOut(Boolean enabled) {
        this.optedOut = enabled;
    }
}
