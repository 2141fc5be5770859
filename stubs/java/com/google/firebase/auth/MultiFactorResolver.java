// Stand-in for Firebase Authentication: completes a sign-in held up for a second factor, once an
// assertion for one of the user's enrolled factors is given.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

public class MultiFactorResolver {
    private final FirebaseUser user;

    MultiFactorResolver(FirebaseUser user) {
        this.user = user;
    }

    public List<MultiFactorInfo> getHints() {
        return user.getMultiFactor().getEnrolledFactors();
    }

    public Task<AuthResult> resolveSignIn(MultiFactorAssertion assertion) {
        for (MultiFactorInfo info : getHints()) {
            if (info.getFactorId().equals(assertion.getFactorId())
                    && (assertion.enrollmentId == null || assertion.enrollmentId.equals(info.getUid()))) {
                return Tasks.forResult(user.auth.signIn(user));
            }
        }
        return Tasks.forException(new FirebaseAuthException("ERROR_MULTI_FACTOR_INFO_NOT_FOUND",
                "The user does not have a second factor matching the identifier provided."));
    }
}
