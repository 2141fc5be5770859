/*
 * Requires a non-blank number under the channel key. When SMS subscription management is enabled
 * in the config, the response's subscription value must also be exactly "OPTIN".
 */
package app.push.responses;

import org.json.JSONObject;

public class SmsRule extends ResponseRule {
    public boolean smsSubsMgmtEnabled;

    public SmsRule() {
        super("u_mb");
    }

    @Override
    public boolean isSuccessful(JSONObject config, JSONObject response) {
        readConfig(config);
        boolean hasNumber = isNotBlank(response.optString(this.channel));
        // The expression reads as (management off or OPTIN) ? hasNumber : false. So with
        // management on and a value of "OPTOUT", the result is false even when a number is
        // present.
        return !this.smsSubsMgmtEnabled || response.optString("moe_sms_subscription").equals("OPTIN") ? hasNumber : false;
    }

    @Override
    public void readConfig(JSONObject config) {
        setSmsSubsMgmtEnabled(config.optBoolean("is_sms_subs_mgmt_enabled", false));
        updateAttribute(config);
    }

    public final void setSmsSubsMgmtEnabled(Boolean enabled) {
        this.smsSubsMgmtEnabled = enabled;
    }
}
