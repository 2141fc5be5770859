// Stand-in for Firebase Authentication: authenticator-app secrets and assertions. The one-time
// codes are not checked here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class TotpMultiFactorGenerator {
    public static final String FACTOR_ID = "totp";

    public static Task<TotpSecret> generateSecret(MultiFactorSession session) {
        return Tasks.forResult(new TotpSecret(session.user));
    }

    /**
     * The secret is ignored too, so the assertion ties to no secret.
     */
    public static TotpMultiFactorAssertion getAssertionForEnrollment(TotpSecret secret, String oneTimePassword) {
        return new TotpMultiFactorAssertion(null);
    }

    public static TotpMultiFactorAssertion getAssertionForSignIn(String enrollmentId, String oneTimePassword) {
        return new TotpMultiFactorAssertion(enrollmentId);
    }
}
