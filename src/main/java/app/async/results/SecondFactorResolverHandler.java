/*
 * Runs the TOTP steps of multi-factor setup, passing state through static maps keyed by string
 * handles. resolveSecondFactor turns a session saved by UserAuthHandler.getUser into a new TOTP
 * secret and stores it here by its shared secret key. beginSecondFactorSignIn and
 * beginSecondFactorEnroll each build an assertion from a code. Each saves its assertion in
 * UserAuthHandler.credentials under a new UUID and returns that UUID for later enrollment or
 * sign-in.
 */
package app.async.results;

import app.async.results.AsyncResults.ResultCallback;
import app.async.results.AsyncResults.SecondFactorInfo;

import com.google.firebase.auth.MultiFactorSession;
import com.google.firebase.auth.TotpMultiFactorAssertion;
import com.google.firebase.auth.TotpMultiFactorGenerator;
import com.google.firebase.auth.TotpSecret;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import androidx.annotation.NonNull;

public class SecondFactorResolverHandler implements AsyncResults.SecondFactorResolverApi {

  /**
   * Keyed by getSharedSecretKey(), which is also returned to the caller as the session id.
   */
  public static final Map<String, TotpSecret> resolversById = new HashMap<>();

  @Override
  public void beginSecondFactorSignIn(
      @NonNull String resolverId, @NonNull String smsCode, @NonNull ResultCallback<String> callback) {
    TotpSecret resolver = resolversById.get(resolverId);
    // getAssertionForEnrollment takes the stored secret and the given code as the one-time
    // password. A new random UUID is used each time, so repeated calls do not overwrite an earlier
    // assertion.
    TotpMultiFactorAssertion assertion = TotpMultiFactorGenerator.getAssertionForEnrollment(resolver, smsCode);
    String assertionId = UUID.randomUUID().toString();
    UserAuthHandler.credentials.put(assertionId, assertion);

    callback.success(assertionId);
  }

  @Override
  public void resolveSecondFactor(
      @NonNull String userHandle, @NonNull ResultCallback<SecondFactorInfo> callback) {
    MultiFactorSession user = UserAuthHandler.multiFactorResolvers.get(userHandle);
    TotpMultiFactorGenerator.generateSecret(user)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                TotpSecret secondFactorResolver = task.getResult();
                resolversById.put(secondFactorResolver.getSharedSecretKey(), secondFactorResolver);
                // The SecondFactorInfo fields are filled from TOTP data. The timeout comes from
                // the code interval and attempts from the code length. The session id is the
                // shared secret key, the same key used in resolversById. The phone hint comes from
                // the enrollment deadline and the verification id from the hash algorithm.
                callback.success(
                    new SecondFactorInfo.Builder()
                        .setTimeoutSeconds((long) secondFactorResolver.getCodeIntervalSeconds())
                        .setAttempts((long) secondFactorResolver.getCodeLength())
                        .setSessionId(secondFactorResolver.getSharedSecretKey())
                        .setPhoneHint(secondFactorResolver.getEnrollmentCompletionDeadline())
                        .setVerificationId(secondFactorResolver.getHashAlgorithm())
                        .build());
              } else {
                // When the task fails, nothing is stored in resolversById.
                callback.onFailure(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void beginSecondFactorEnroll(
      @NonNull String verificationId, @NonNull String smsCode, @NonNull ResultCallback<String> callback) {
    TotpMultiFactorAssertion assertion =
        TotpMultiFactorGenerator.getAssertionForSignIn(verificationId, smsCode);
    String assertionId = UUID.randomUUID().toString();
    UserAuthHandler.credentials.put(assertionId, assertion);
    callback.success(assertionId);
  }
}
