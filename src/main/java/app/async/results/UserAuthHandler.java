package app.async.results;

import app.async.results.GeneratedAuthApi.AppRequest;
import app.async.results.GeneratedAuthApi.AuthHandle;
import app.async.results.GeneratedAuthApi.EmailCredential;
import app.async.results.GeneratedAuthApi.Payload;
import app.async.results.GeneratedAuthApi.ProviderInfo;
import app.async.results.GeneratedAuthApi.ResultCallback;
import app.async.results.GeneratedAuthApi.VoidCallback;
import app.ui.tags.TaggedView;

import ga.C_2;
import ga.J_2;
import ga.K_2;
import ga.M_2;
import ga.N_2;
import ga.T_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import m.O_2;
import m.Q_2;

/**
 * User and multi-factor calls. All state lives in static maps, so every instance shares it for the
 * life of the process, and nothing in this class removes entries.
 */
public class UserAuthHandler implements GeneratedAuthApi.UserApi, GeneratedAuthApi.MultiFactorApi {
  /**
   * The outer key is the app name and the inner key is user.c(); only resolveUserAuth fills this
   * map.
   */
  public static final Map<String, Map<String, J_2>> resolversByUser = new HashMap<>();

  /**
   * Keyed by random UUID handles that getUser hands out and SecondFactorResolverHandler reads
   * back.
   */
  public static final Map<String, N_2> multiFactorResolvers = new HashMap<>();
  public static final Map<String, M_2> resolverCache = new HashMap<>();
  /**
   * Keyed by UUID strings put here by SecondFactorResolverHandler. reauthenticate and
   * resolveMultiFactor look credentials up by that id.
   */
  public static final Map<String, K_2> credentials = new HashMap<>();

  @Override
  public void reauthenticate(
      @O_2 AppRequest appRequest,
      @O_2 String credentialId,
      @Q_2 String rawUserCredential,
      @O_2 VoidCallback callback) {
    // credentialId is expected to be an id put into credentials earlier, such as an assertion id
    // from beginSecondFactorSignIn.
    K_2 credential = credentials.get(credentialId);

    J_2 resolver = null;
    // When no user is signed in, the error goes to the callback and no further call is made.
    try {
      resolver = resolveUserAuth(appRequest);
    } catch (TaggedView e) {
      callback.error(e);
      return;
    }

    resolver
        .a(credential, rawUserCredential)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.success();
              } else {
                callback.error(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void linkWithEmail(
      @O_2 AppRequest request,
      @O_2 EmailCredential emailCredential,
      @Q_2 String rawUserCredential,
      @O_2 VoidCallback callback) {

    J_2 resolver = null;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.error(taggedView);
      return;
    }

    // Unlike reauthenticate, this builds the credential from the email and password instead of
    // looking it up by id.
    K_2 credential =
        T_2.a(
            com.google.firebase.auth.b_2.a(emailCredential.getEmail(), emailCredential.getPassword()));
    resolver
        .a(credential, rawUserCredential)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.success();
              } else {
                callback.error(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void getUserProviders(
      @O_2 AppRequest request, @O_2 ResultCallback<List<ProviderInfo>> callback) {
    J_2 resolver = null;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.error(taggedView);
      return;
    }

    // Answers synchronously; unlike the other calls, no task is awaited.
    callback.success(Converters.toProviderInfos(resolver.b()));
  }

  @Override
  public void getUser(@O_2 AppRequest request, @O_2 ResultCallback<AuthHandle> callback) {
    J_2 resolver = null;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.error(taggedView);
      return;
    }
    resolver
        .c()
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                N_2 user = task.getResult();
                // Each successful call stores the result under a fresh handle, so repeated calls
                // add new entries rather than replacing one.
                String authHandle = UUID.randomUUID().toString();
                multiFactorResolvers.put(authHandle, user);
                callback.success(new AuthHandle.Builder().setId(authHandle).build());
              } else {
                callback.error(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void unlinkProvider(
      @O_2 AppRequest request, @O_2 String providerId, @O_2 VoidCallback callback) {
    J_2 resolver;
    try {
      resolver = resolveUserAuth(request);
    } catch (TaggedView taggedView) {
      callback.error(HapticConfig.toFlutterError(taggedView));
      return;
    }

    resolver
        .e(providerId)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.success();
              } else {
                callback.error(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  @Override
  public void resolveMultiFactor(
      @O_2 String resolverHandle,
      @Q_2 EmailCredential emailCredential,
      @Q_2 String rawUserCredential,
      @O_2 ResultCallback<Payload> callback) {
    // An unknown handle gets a plain error here and never reaches the library.
    M_2 resolver = resolverCache.get(resolverHandle);
    if (resolver == null) {
      callback.error(HapticConfig.toFlutterError(new Exception("Resolver not found")));
      return;
    }

    K_2 credential;
    // An email credential takes precedence. Otherwise rawUserCredential is used as a key into
    // credentials, for example an id returned by beginSecondFactorSignIn.
    if (emailCredential != null) {
      credential =
          T_2.a(
              com.google.firebase.auth.b_2.a(emailCredential.getEmail(), emailCredential.getPassword()));
    } else {
      credential = credentials.get(rawUserCredential);
    }
    resolver
        .D4(credential)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                callback.success(Converters.toAuthResultPayload(task.getResult()));
              } else {
                callback.error(HapticConfig.toFlutterError(task.getException()));
              }
            });
  }

  /**
   * Returns the cached object for the signed-in user of this app, creating it from user.D4() on
   * first use. Throws TaggedView when no user is found.
   */
  public J_2 resolveUserAuth(@O_2 AppRequest request) throws TaggedView {
    C_2 user = UserLookup.findUser(request);
    if (user == null) {
      throw new TaggedView("No user is signed in");
    }
    if (resolversByUser.get(request.getAppName()) == null) {
      resolversByUser.put(request.getAppName(), new HashMap<>());
    }

    // Created once per app name and user key; every later call returns that same object.
    if (resolversByUser.get(request.getAppName()).get(user.c()) == null) {
      resolversByUser.get(request.getAppName()).put(user.c(), user.D4());
    }
    return resolversByUser.get(request.getAppName()).get(user.c());
  }
}
