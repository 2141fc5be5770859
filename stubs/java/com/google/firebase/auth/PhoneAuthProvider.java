// Stand-in for Firebase Authentication: phone credentials from a verification id and its SMS code.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential();
    }
}
