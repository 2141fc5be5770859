/*
 * Answers two calls using TOTP secrets that SecondFactorResolverHandler saved in resolversById,
 * where sessionHandle is the shared secret key each secret was saved under. getIdToken returns a
 * QR code URL string, and unenrollSecondFactor hands factorUid to the secret's openInOtpApp. Both
 * methods reply synchronously through the callback.
 */
package app.async.results;

import app.async.results.AsyncResults.ResultCallback;
import app.async.results.AsyncResults.VoidCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.TotpSecret;

public class SecondFactorHandler implements AsyncResults.SecondFactorHandlerApi {

  @Override
  public void getIdToken(
      @NonNull String sessionHandle,
      @Nullable String verificationId,
      @Nullable String smsCode,
      @NonNull ResultCallback<String> callback) {
    TotpSecret resolver = SecondFactorResolverHandler.resolversById.get(sessionHandle);
    // Both verificationId and smsCode must be non-null to take this branch; if either is null,
    // resolver.generateQrCodeUrl() answers instead.
    if (verificationId != null && smsCode != null) {
      String token = resolver.generateQrCodeUrl(verificationId, smsCode);
      callback.success(token);
    } else {
      callback.success(resolver.generateQrCodeUrl());
    }
  }

  @Override
  public void unenrollSecondFactor(
      @NonNull String sessionHandle, @NonNull String factorUid, @NonNull VoidCallback callback) {
    TotpSecret resolver = SecondFactorResolverHandler.resolversById.get(sessionHandle);
    // factorUid is the only argument to openInOtpApp, and success is sent as soon as that call
    // returns, with no result to wait for.
    resolver.openInOtpApp(factorUid);
    callback.onEmptySuccess();
  }
}
