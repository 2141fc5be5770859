// Stand-in for Firebase Authentication: the second factors enrolled for a user. No SMS or
// authenticator code is checked here: an assertion enrolls as presented.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultiFactor {
    private final FirebaseUser user;
    private final List<MultiFactorInfo> enrolledFactors = new ArrayList<>();

    MultiFactor(FirebaseUser user) {
        this.user = user;
    }

    /**
     * Always succeeds and adds duplicates; Firebase checks the assertion on its server and can
     * fail, e.g. when the sign-in is not recent.
     */
    public Task<Void> enroll(MultiFactorAssertion assertion, String displayName) {
        enrolledFactors.add(new MultiFactorInfo(UUID.randomUUID().toString(), displayName, assertion.getFactorId(),
                System.currentTimeMillis() / 1000));
        return Tasks.forResult(null);
    }

    public List<MultiFactorInfo> getEnrolledFactors() {
        return new ArrayList<>(enrolledFactors);
    }

    public Task<MultiFactorSession> getSession() {
        return Tasks.forResult(new MultiFactorSession(user));
    }

    public Task<Void> unenroll(String factorUid) {
        for (MultiFactorInfo info : enrolledFactors) {
            if (info.getUid().equals(factorUid)) {
                enrolledFactors.remove(info);
                return Tasks.forResult(null);
            }
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_MULTI_FACTOR_INFO_NOT_FOUND",
                "The user does not have a second factor matching the identifier provided."));
    }
}
