// Stand-in for Firebase Authentication: the user session that a second factor is enrolled in.
package com.google.firebase.auth;

public class MultiFactorSession {
    final FirebaseUser user;

    MultiFactorSession(FirebaseUser user) {
        this.user = user;
    }
}
