// Stand-in for Firebase Authentication: one enrolled second factor.
package com.google.firebase.auth;

/**
 * One class for every factor; Firebase has per-factor subclasses, such as the phone one with its
 * number.
 */
public class MultiFactorInfo {
    private final String uid;
    private final String displayName;
    private final String factorId;
    private final long enrollmentTimestamp;

    MultiFactorInfo(String uid, String displayName, String factorId, long enrollmentTimestamp) {
        this.uid = uid;
        this.displayName = displayName;
        this.factorId = factorId;
        this.enrollmentTimestamp = enrollmentTimestamp;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFactorId() {
        return factorId;
    }

    /** Seconds since the epoch. */
    public long getEnrollmentTimestamp() {
        return enrollmentTimestamp;
    }
}
