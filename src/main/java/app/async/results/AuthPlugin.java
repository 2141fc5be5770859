/*
 * Connects the Dart side to Firebase Auth. On attach, it keeps the engine's messenger, initializes
 * the default FirebaseApp and sets this object and the user, multi-factor and second-factor
 * handlers up as host API implementations. On detach, it sets every API up with null and closes
 * every open stream. Each auth-state or id-token registration gets an EventChannel whose name goes
 * back to Dart, and its handler is kept in streams so a repeat or a detach can cancel it. Sign-up
 * and sign-in answer only when the Firebase Task completes, and every call finds its FirebaseAuth
 * through UserLookup by the request's app name.
 */
package app.async.results;

import androidx.annotation.NonNull;

import app.async.results.AsyncResults.AppRequest;
import app.async.results.AsyncResults.Payload;
import app.async.results.AsyncResults.ResultCallback;
import app.async.results.AsyncResults.VoidCallback;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The auth plugin: sets up the host APIs on the engine's messenger and opens an event channel
 * for each auth-state or id-token stream that the Dart side registers.
 */
public class AuthPlugin implements FlutterPlugin, AsyncResults.AuthApi {
  /**
   * Set in onAttachedToEngine. openStream and onDetachedFromEngine build their channels on it, so
   * they rely on attach having run first.
   */
  public BinaryMessenger messenger;
  /**
   * Keyed by channel name, so each kind and app pair holds at most one handler. A repeat
   * registration replaces the old entry instead of adding a second one.
   */
  public final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    messenger = binding.getBinaryMessenger();
    // The default app, from the google_app_id resource; kept if one is already initialized.
    FirebaseApp.initializeApp(binding.getApplicationContext());
    // The same instance implements both UserApi and MultiFactorApi, so the two share its state.
    UserAuthHandler userAuthHandler = new UserAuthHandler();
    AsyncResults.AuthApi.setUp(messenger, this);
    AsyncResults.UserApi.setUp(messenger, userAuthHandler);
    AsyncResults.MultiFactorApi.setUp(messenger, userAuthHandler);
    AsyncResults.SecondFactorHandlerApi.setUp(messenger, new SecondFactorHandler());
    AsyncResults.SecondFactorResolverApi.setUp(messenger, new SecondFactorResolverHandler());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Each API is set up again with null, mirroring the five calls made on attach.
    AsyncResults.AuthApi.setUp(messenger, null);
    AsyncResults.UserApi.setUp(messenger, null);
    AsyncResults.MultiFactorApi.setUp(messenger, null);
    AsyncResults.SecondFactorHandlerApi.setUp(messenger, null);
    AsyncResults.SecondFactorResolverApi.setUp(messenger, null);
    // Each open stream's channel is rebuilt from its name so its handler can be removed. Then the
    // handler's own onCancel runs with a null argument so its listener is removed too.
    for (Map.Entry<String, EventChannel.StreamHandler> stream : streams.entrySet()) {
      new EventChannel(messenger, stream.getKey()).setStreamHandler(null);
      stream.getValue().onCancel(null);
    }
    // Emptied so that a later attach starts with no streams left over from this engine.
    streams.clear();
  }

  @Override
  public void registerAuthStateListener(
      @NonNull AppRequest app, @NonNull ResultCallback<String> callback) {
    // The answer is the channel name Dart listens on. For the default app "[DEFAULT]" it is
    // LOG_TAG + "/auth-state/[DEFAULT]".
    callback.success(
        openStream("auth-state", app, new AuthStateStreamHandler(UserLookup.getAuth(app))));
  }

  @Override
  public void registerIdTokenListener(
      @NonNull AppRequest app, @NonNull ResultCallback<String> callback) {
    callback.success(
        openStream("id-token", app, new IdTokenStreamHandler(UserLookup.getAuth(app))));
  }

  /**
   * Names the stream after the plugin, its kind and the app; answers that name. A stream registered
   * again under the same name replaces the old handler, whose listener is removed.
   */
  private String openStream(String kind, AppRequest app, EventChannel.StreamHandler handler) {
    // The app name is part of the key, so two apps get separate channels, while the same kind for
    // the same app always lands on the same name.
    String name = PluginConstants.LOG_TAG + "/" + kind + "/" + app.getAppName();
    // put returns the handler that held this name before. Cancelling it stops its listener from
    // firing next to the new one.
    EventChannel.StreamHandler old = streams.put(name, handler);
    if (old != null) {
      old.onCancel(null);
    }
    // setStreamHandler on a fresh channel object with the same name replaces whatever handler that
    // name had on the messenger.
    new EventChannel(messenger, name).setStreamHandler(handler);
    return name;
  }

  @Override
  public void createUserWithEmailAndPassword(
      @NonNull AppRequest app,
      @NonNull String email,
      @NonNull String password,
      @NonNull ResultCallback<Payload> callback) {
    // getAuth throws IllegalStateException when no app of that name exists. That exception leaves
    // this method directly and never reaches the callback.
    answer(UserLookup.getAuth(app).createUserWithEmailAndPassword(email, password), callback);
  }

  @Override
  public void signInWithEmailAndPassword(
      @NonNull AppRequest app,
      @NonNull String email,
      @NonNull String password,
      @NonNull ResultCallback<Payload> callback) {
    answer(UserLookup.getAuth(app).signInWithEmailAndPassword(email, password), callback);
  }

  /**
   * Calls the callback exactly once, when the task finishes. On success it sends a Payload built
   * by Converters. On failure it sends HapticConfig's error, which for a multi-factor failure also
   * stores the resolver and puts its handle in the details.
   */
  private static void answer(Task<AuthResult> task, ResultCallback<Payload> callback) {
    task.addOnCompleteListener(
        done -> {
          if (done.isSuccessful()) {
            callback.success(Converters.toAuthResultPayload(done.getResult()));
          } else {
            callback.onFailure(HapticConfig.toFlutterError(done.getException()));
          }
        });
  }

  @Override
  public void signOut(@NonNull AppRequest app, @NonNull VoidCallback callback) {
    // signOut is synchronous, so the empty success can follow at once.
    UserLookup.getAuth(app).signOut();
    callback.onEmptySuccess();
  }
}
