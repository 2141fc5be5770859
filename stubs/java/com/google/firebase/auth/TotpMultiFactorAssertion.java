// Stand-in for Firebase Authentication: an authenticator-app second-factor assertion.
package com.google.firebase.auth;

public class TotpMultiFactorAssertion extends MultiFactorAssertion {
    TotpMultiFactorAssertion(String enrollmentId) {
        super(TotpMultiFactorGenerator.FACTOR_ID, enrollmentId);
    }
}
