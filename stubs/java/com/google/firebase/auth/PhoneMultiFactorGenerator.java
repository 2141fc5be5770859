// Stand-in for Firebase Authentication: phone second-factor assertions.
package com.google.firebase.auth;

public class PhoneMultiFactorGenerator {
    public static final String FACTOR_ID = "phone";

    public static MultiFactorAssertion getAssertion(PhoneAuthCredential credential) {
        return new MultiFactorAssertion(FACTOR_ID, null);
    }
}
