/*
 * Calls each channel rule's isSuccessful with a config object first and a user-attribute or
 * response object second, then asserts which pairs count as reachable. Email needs a well-formed
 * address unless PII hiding or encryption is on. SMS and WhatsApp need a mobile number and their
 * subscription state. The push rules judge response status codes, and the Android rule also
 * consults an opt-out switch in the config.
 */
package engage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.push.responses.EmailRule;
import app.push.responses.IosRule;
import app.push.responses.OptOutRule;
import app.push.responses.SmsRule;
import app.push.responses.WhatsAppRule;

/** The channel reachability rules: which user attributes and response statuses make a channel reachable. */
@RunWith(RobolectricTestRunner.class)
public class ChannelReachabilityTest {
    /**
     * Parses a literal into a JSONObject; it serves as shorthand for both the config and the data
     * arguments.
     */
    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void emailNeedsAnAddressAndNoBlockFlag() throws Exception {
        EmailRule rule = new EmailRule();
        assertTrue(rule.isSuccessful(json("{}"), json("{\"u_em\": \"a@b.in\"}")));
        assertFalse(rule.isSuccessful(json("{}"), json("{\"u_em\": \"not-an-address\"}")));
        // A valid address still fails once the hard-bounce flag is true.
        assertFalse(rule.isSuccessful(json("{}"), json("{\"u_em\": \"a@b.in\", \"moe_hard_bounce\": true}")));
        // With PII hidden or encrypted the value is only required to be present.
        assertTrue(rule.isSuccessful(json("{\"pii_enabled\": true}"), json("{\"u_em\": \"x9f3\"}")));
        // Even with encryption enabled, a value of a single space is rejected, so present means
        // more than whitespace.
        assertFalse(rule.isSuccessful(json("{\"data_encryption_enabled\": true}"), json("{\"u_em\": \" \"}")));
        // The config can name another attribute to read.
        assertTrue(new EmailRule().isSuccessful(json("{\"attribute\": \"work_mail\"}"), json("{\"work_mail\": \"w@b.in\"}")));
    }

    @Test
    public void smsAndWhatsAppNeedANumberAndTheirSubscription() throws Exception {
        assertTrue(new SmsRule().isSuccessful(json("{}"), json("{\"u_mb\": \"9876543210\"}")));
        // With subscription management enabled, a number alone fails; the next case passes only
        // because an OPTIN subscription value is added.
        assertFalse(new SmsRule().isSuccessful(json("{\"is_sms_subs_mgmt_enabled\": true}"), json("{\"u_mb\": \"9876543210\"}")));
        assertTrue(new SmsRule().isSuccessful(json("{\"is_sms_subs_mgmt_enabled\": true}"),
                json("{\"u_mb\": \"9876543210\", \"moe_sms_subscription\": \"OPTIN\"}")));
        assertTrue(new WhatsAppRule().isSuccessful(json("{}"), json("{\"u_mb\": \"9876543210\"}")));
        // WhatsApp passes when the subscription field is absent but fails when that field is the
        // string "FALSE"; with no number at all it fails.
        assertFalse(new WhatsAppRule().isSuccessful(json("{}"), json("{\"u_mb\": \"9876543210\", \"moe_wa_subscription\": \"FALSE\"}")));
        assertFalse(new WhatsAppRule().isSuccessful(json("{}"), json("{}")));
    }

    @Test
    public void pushStatusesCountUnlessOptedOut() throws Exception {
        assertTrue(new IosRule().isSuccessful(json("{}"), json("{\"moe_rsp_ios\": \"200\"}")));
        // For iOS only status 200 counts, so 202 is rejected.
        assertFalse(new IosRule().isSuccessful(json("{}"), json("{\"moe_rsp_ios\": \"202\"}")));
        assertTrue(new OptOutRule().isSuccessful(json("{}"), json("{\"moe_rsp_android\": \"201\"}")));
        assertTrue(new OptOutRule().isSuccessful(json("{}"), json("{\"moe_rsp_android\": \"202\"}")));
        // By default the Android rule accepts both 201 and 202, but with reachability opt-out
        // enabled 202 fails; 410 fails in either case.
        assertFalse(new OptOutRule().isSuccessful(json("{\"is_reachability_optout_enabled\": true}"), json("{\"moe_rsp_android\": \"202\"}")));
        assertFalse(new OptOutRule().isSuccessful(json("{}"), json("{\"moe_rsp_android\": \"410\"}")));
    }
}
