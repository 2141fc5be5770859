// Stand-in for Firebase Authentication: a phone number credential. No SMS service is reached, so
// it carries nothing to check.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
