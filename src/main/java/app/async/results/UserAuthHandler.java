/*
 * Serves Firebase multi-factor calls for the signed-in user of a named app, sharing static maps
 * keyed by handles with SecondFactorResolverHandler. Most methods first call resolveUserAuth,
 * which finds the user and returns a cached MultiFactor, and a failed lookup ends the call through
 * the callback. getUser stores a fresh MultiFactorSession under a random handle, which
 * SecondFactorResolverHandler turns into a TOTP secret and then an assertion in credentials.
 * reauthenticate enrolls such an assertion, while linkWithEmail and resolveMultiFactor can build a
 * phone assertion instead. Firebase tasks finish asynchronously, and each success or failure goes
 * through the callback once.
 */
package app.async.results;

import app.async.results.AsyncResults.AppRequest;
import app.async.results.AsyncResults.AuthHandle;
import app.async.results.AsyncResults.EmailCredential;
import app.async.results.AsyncResults.Payload;
import app.async.results.AsyncResults.ProviderInfo;
import app.async.results.AsyncResults.ResultCallback;
import app.async.results.AsyncResults.VoidCallback;
import app.ui.tags.TaggedView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorAssertion;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.MultiFactorSession;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneMultiFactorGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserAuthHandler implements AsyncResults.UserApi, AsyncResults.MultiFactorApi {
  /**
   * The outer key is the app name and the inner key is user.getUid(); only resolveUserAuth fills this
   * map.
   */
  public static final Map<String, Map<String, MultiFactor>> resolversByUser = new HashMap<>();

  /**
   * Holds sessions from getUser, keyed by the random handle it returns;
   * SecondFactorResolverHandler.resolveSecondFactor reads them back by that handle.
   */
  public static final Map<String, MultiFactorSession> multiFactorResolvers = new HashMap<>();
  /**
   * Read by resolveMultiFactor using the handle it is given; a missing entry fails with "Resolver
   * not found".
   */
  public static final Map<String, MultiFactorResolver> resolverCache = new HashMap<>();
  /**
   * Holds assertions keyed by random UUIDs from SecondFactorResolverHandler; reauthenticate and
   * resolveMultiFactor look them up by that id.
   */
  public static final Map<String, MultiFactorAssertion> credentials = new HashMap<>();

  @Override
  public void reauthenticate(
      @NonNull AppRequest appRequest,
      @NonNull String credentialId,
      @Nullable String rawUserCredential,
      @NonNull VoidCallback callback) {
    // The credential is fetched before the user lookup but checked after it. So with no signed-in
    // user and an unknown id, the caller gets the user error, not "Credential not found".
    MultiFactorAssertion credential = credentials.get(credentialId);

    MultiFactor resolver = null;
    try {
      resolver = resolveUserAuth(appRequest);
    } catch (TaggedView e) {
      // The TaggedView goes to the callback unchanged here, while unlinkProvider first passes it
      // through HapticConfig.toFlutterError.
      callback.onFailure(e);
      return;
    }

    if (credential == null) {
      callback.onFailure(HapticConfig.toFlutterError(new Exception("Credential not found")));
      return;
    }
    // rawUserCredential becomes enroll's second argument, which the Firebase API treats as the
    // factor's display name and accepts as null.
    resolver
        .enroll(credential, rawUserCredential)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.onEmptySuccess();
              } else {
                callback.onFailure(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void linkWithEmail(
      @NonNull AppRequest request,
      @NonNull EmailCredential emailCredential,
      @Nullable String rawUserCredential,
      @NonNull VoidCallback callback) {

    MultiFactor resolver = null;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.onFailure(taggedView);
      return;
    }

    // The email is passed as PhoneAuthProvider's verification id and the password as its SMS code.
    // The resulting phone credential is wrapped as an assertion and enrolled as in reauthenticate.
    MultiFactorAssertion credential =
        PhoneMultiFactorGenerator.getAssertion(
            PhoneAuthProvider.getCredential(emailCredential.getEmail(), emailCredential.getPassword()));
    resolver
        .enroll(credential, rawUserCredential)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.onEmptySuccess();
              } else {
                callback.onFailure(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void getUserProviders(
      @NonNull AppRequest request, @NonNull ResultCallback<List<ProviderInfo>> callback) {
    MultiFactor resolver = null;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.onFailure(taggedView);
      return;
    }

    // This runs synchronously: the enrolled factors are read from the cached MultiFactor and
    // converted without any Firebase task.
    callback.success(Converters.toProviderInfos(resolver.getEnrolledFactors()));
  }

  @Override
  public void getUser(@NonNull AppRequest request, @NonNull ResultCallback<AuthHandle> callback) {
    MultiFactor resolver = null;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.onFailure(taggedView);
      return;
    }
    resolver
        .getSession()
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                MultiFactorSession user = task.getResult();
                String authHandle = UUID.randomUUID().toString();
                // Only the UUID handle, not the session, goes back to the caller; later calls pass
                // it back to find this session.
                multiFactorResolvers.put(authHandle, user);
                callback.success(new AuthHandle.Builder().setId(authHandle).build());
              } else {
                callback.onFailure(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void unlinkProvider(
      @NonNull AppRequest request, @NonNull String providerId, @NonNull VoidCallback callback) {
    MultiFactor resolver;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.onFailure(HapticConfig.toFlutterError(taggedView));
      return;
    }

    resolver
        .unenroll(providerId)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.onEmptySuccess();
              } else {
                callback.onFailure(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void resolveMultiFactor(
      @NonNull String resolverHandle,
      @Nullable EmailCredential emailCredential,
      @Nullable String rawUserCredential,
      @NonNull ResultCallback<Payload> callback) {
    MultiFactorResolver resolver = resolverCache.get(resolverHandle);
    if (resolver == null) {
      callback.onFailure(HapticConfig.toFlutterError(new Exception("Resolver not found")));
      return;
    }

    MultiFactorAssertion credential;
    // An EmailCredential takes precedence: when one is given, rawUserCredential is ignored and a
    // phone assertion is built as in linkWithEmail.
    if (emailCredential != null) {
      credential =
          PhoneMultiFactorGenerator.getAssertion(
              PhoneAuthProvider.getCredential(emailCredential.getEmail(), emailCredential.getPassword()));
    } else {
      // Otherwise rawUserCredential is used as an id in credentials, and an unknown id ends in
      // "Credential not found" below.
      credential = credentials.get(rawUserCredential);
    }
    if (credential == null) {
      callback.onFailure(HapticConfig.toFlutterError(new Exception("Credential not found")));
      return;
    }
    resolver
        .resolveSignIn(credential)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.success(Converters.toAuthResultPayload(task.getResult()));
              } else {
                callback.onFailure(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  /**
   * Returns the cached object for the signed-in user of this app, creating it from user.getMultiFactor() on
   * first use. Throws TaggedView when no user is found.
   */
  public MultiFactor resolveUserAuth(@NonNull AppRequest request) throws TaggedView {
    // A null user throws before the cache is touched, so no app entry is created when no one is
    // signed in.
    FirebaseUser user = UserLookup.findUser(request);
    if (user == null) {
      throw new TaggedView("No user is signed in");
    }
    // The cache fills lazily at two levels. For example, the first call for app "a" with uid "u1"
    // adds an empty map for "a", then stores u1's MultiFactor. A second call finds both entries
    // and returns that same object.
    if (resolversByUser.get(request.getAppName()) == null) {
      resolversByUser.put(request.getAppName(), new HashMap<>());
    }

    if (resolversByUser.get(request.getAppName()).get(user.getUid()) == null) {
      resolversByUser.get(request.getAppName()).put(user.getUid(), user.getMultiFactor());
    }
    return resolversByUser.get(request.getAppName()).get(user.getUid());
  }
}
