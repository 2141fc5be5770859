package app.async.results;

import app.async.results.GeneratedAuthApi.ResultCallback;
import app.async.results.GeneratedAuthApi.SecondFactorInfo;

import ga.N_2;
import ga.Z_2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import m.O_2;

/**
 * Second factor flows. Assertions go into UserAuthHandler.credentials so that later calls can
 * refer to them by id.
 */
public class SecondFactorResolverHandler implements GeneratedAuthApi.SecondFactorResolverApi {

  /**
   * Keyed by resolver.c(), which is also returned to the caller as the session id.
   */
  public static final Map<String, ga.c0_2> resolversById = new HashMap<>();

  @Override
  public void beginSecondFactorSignIn(
      @O_2 String resolverId, @O_2 String smsCode, @O_2 ResultCallback<String> callback) {
    // resolverId is expected to be a session id returned by resolveSecondFactor.
    ga.c0_2 resolver = resolversById.get(resolverId);
    Z_2 assertion = ga.a0_2.b(resolver, smsCode);
    String assertionId = UUID.randomUUID().toString();
    // The random id is the only reference handed back; callers later pass it as a credential id.
    UserAuthHandler.credentials.put(assertionId, assertion);

    callback.success(assertionId);
  }

  @Override
  public void resolveSecondFactor(
      @O_2 String userHandle, @O_2 ResultCallback<SecondFactorInfo> callback) {
    // userHandle is a handle returned by UserAuthHandler.getUser.
    N_2 user = UserAuthHandler.multiFactorResolvers.get(userHandle);
    ga.a0_2.a(user)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                ga.c0_2 secondFactorResolver = task.getResult();
                // Stored before the callback runs, so the session id in the reply can be used at
                // once.
                resolversById.put(secondFactorResolver.c(), secondFactorResolver);
                callback.success(
                    new SecondFactorInfo.Builder()
                        .setTimeoutSeconds((long) secondFactorResolver.g())
                        .setAttempts((long) secondFactorResolver.b())
                        .setSessionId(secondFactorResolver.c())
                        .setPhoneHint(secondFactorResolver.a())
                        .setVerificationId(secondFactorResolver.f())
                        .build());
              } else {
                callback.error(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void beginSecondFactorEnroll(
      @O_2 String verificationId, @O_2 String smsCode, @O_2 ResultCallback<String> callback) {
    Z_2 assertion =
        ga.a0_2.c(verificationId, smsCode);
    String assertionId = UUID.randomUUID().toString();
    UserAuthHandler.credentials.put(assertionId, assertion);
    callback.success(assertionId);
  }
}
