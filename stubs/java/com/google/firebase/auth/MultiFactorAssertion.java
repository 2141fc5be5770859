// Stand-in for Firebase Authentication: proof of a second factor. A sign-in assertion may name
// the enrolled factor it proves.
package com.google.firebase.auth;

public class MultiFactorAssertion {
    private final String factorId;
    final String enrollmentId;

    MultiFactorAssertion(String factorId, String enrollmentId) {
        this.factorId = factorId;
        this.enrollmentId = enrollmentId;
    }

    public String getFactorId() {
        return factorId;
    }
}
