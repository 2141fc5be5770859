// Stand-in for Firebase Authentication: a sign-in that needs a second factor to complete.
package com.google.firebase.auth;

public class FirebaseAuthMultiFactorException extends FirebaseAuthException {
    private final MultiFactorResolver resolver;

    FirebaseAuthMultiFactorException(MultiFactorResolver resolver) {
        super("ERROR_MULTI_FACTOR_AUTH_REQUIRED", "Please complete a second factor challenge to finish signing into this account.");
        this.resolver = resolver;
    }

    public MultiFactorResolver getResolver() {
        return resolver;
    }
}
