// Stand-in for Firebase Authentication: a shared secret for an authenticator app, with the
// otpauth:// URL that such an app reads.
package com.google.firebase.auth;

import android.content.Intent;
import android.net.Uri;
import java.security.SecureRandom;

public class TotpSecret {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final long ENROLLMENT_WINDOW_MILLIS = 10 * 60 * 1000;

    private final FirebaseUser user;
    private final String sharedSecretKey;
    private final long enrollmentCompletionDeadline = System.currentTimeMillis() + ENROLLMENT_WINDOW_MILLIS;

    /**
     * Firebase's server supplies this key and the deadline; here the key is 32 random base32
     * characters and the deadline ten minutes from creation, with hash, digits and interval fixed
     * below.
     */
    TotpSecret(FirebaseUser user) {
        this.user = user;
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) key.append(BASE32.charAt(random.nextInt(BASE32.length())));
        sharedSecretKey = key.toString();
    }

    public String getSharedSecretKey() {
        return sharedSecretKey;
    }

    public String getHashAlgorithm() {
        return "SHA1";
    }

    public int getCodeLength() {
        return 6;
    }

    public int getCodeIntervalSeconds() {
        return 30;
    }

    public long getEnrollmentCompletionDeadline() {
        return enrollmentCompletionDeadline;
    }

    public String generateQrCodeUrl() {
        return generateQrCodeUrl(user.getEmail(), user.auth.getApp().getName());
    }

    public String generateQrCodeUrl(String accountName, String issuer) {
        return "otpauth://totp/" + Uri.encode(issuer) + ":" + Uri.encode(accountName) + "?secret=" + sharedSecretKey
                + "&issuer=" + Uri.encode(issuer) + "&algorithm=" + getHashAlgorithm() + "&digits=" + getCodeLength();
    }

    public void openInOtpApp(String qrCodeUrl) {
        user.auth.getApp().getApplicationContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
