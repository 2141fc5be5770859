package app.async.results;

import app.async.results.GeneratedAuthApi.ResultCallback;
import app.async.results.GeneratedAuthApi.VoidCallback;

import m.O_2;
import m.Q_2;

public class SecondFactorHandler implements GeneratedAuthApi.SecondFactorHandlerApi {

  @Override
  public void getIdToken(
      @O_2 String sessionHandle,
      @Q_2 String verificationId,
      @Q_2 String smsCode,
      @O_2 ResultCallback<String> callback) {
    // sessionHandle is the session id returned by resolveSecondFactor.
    ga.c0_2 resolver = SecondFactorResolverHandler.resolversById.get(sessionHandle);
    // Both verificationId and smsCode must be non-null to take this branch; if either is null,
    // resolver.e() answers instead.
    if (verificationId != null && smsCode != null) {
      String token = resolver.d(verificationId, smsCode);
      callback.success(token);
    } else {
      callback.success(resolver.e());
    }
  }

  @Override
  public void unenrollSecondFactor(
      @O_2 String sessionHandle, @O_2 String factorUid, @O_2 VoidCallback callback) {
    ga.c0_2 resolver = SecondFactorResolverHandler.resolversById.get(sessionHandle);
    resolver.j(factorUid);
    callback.success();
  }
}
