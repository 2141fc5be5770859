/*
 * Decides whether a response holds a usable email address that is not flagged as unsubscribed,
 * hard-bounced or spam. It first reads the PII and encryption flags and any replacement response
 * key from the config.
 */
package app.push.responses;

import org.json.JSONObject;

public class EmailRule extends ResponseRule {
    public boolean piiEnabled;
    public boolean encryptionEnabled;

    public EmailRule() {
        super("u_em");
    }

    @Override
    public boolean isSuccessful(JSONObject config, JSONObject response) {
        // Must run first so that the flags and channel reflect this config before the email is
        // looked up.
        readConfig(config);
        String email = response.optString(this.channel);
        boolean blocked = false;
        // When either flag is on, any non-blank value passes. Otherwise the value must contain
        // "@": for example "a@b" passes, while a missing key fails, because optString yields ""
        // for it.
        if (this.piiEnabled || this.encryptionEnabled) {
            if (!isNotBlank(email)) {
                return false;
            }
        } else if (!email.contains("@")) {
            return false;
        }
        // Any one of the three flags set to true makes the result false, even when the email is
        // valid.
        if (response.optBoolean("moe_unsubscribe", false) || response.optBoolean("moe_hard_bounce", false) || response.optBoolean("moe_spam", false)) {
            blocked = true;
        }
        return !blocked;
    }

    @Override
    public void readConfig(JSONObject config) {
        setPiiEnabled(config.optBoolean("pii_enabled", false));
        setEncryptionEnabled(config.optBoolean("data_encryption_enabled", false));
        updateAttribute(config);
    }

    /**
     * Both setters take a boxed Boolean, so passing null would throw NullPointerException when it
     * is unboxed.
     */
    public final void setEncryptionEnabled(Boolean enabled) {
        this.encryptionEnabled = enabled;
    }

    public final void setPiiEnabled(Boolean enabled) {
        this.piiEnabled = enabled;
    }
}
