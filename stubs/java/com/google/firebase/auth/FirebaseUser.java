// Stand-in for Firebase Authentication: a user kept by FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {
    final FirebaseAuth auth;
    /**
     * Firebase users hold no password; this stub keeps one to check sign-ins.
     */
    final String password;
    private final String uid;
    private final String email;
    private final MultiFactor multiFactor = new MultiFactor(this);

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public MultiFactor getMultiFactor() {
        return multiFactor;
    }
}
