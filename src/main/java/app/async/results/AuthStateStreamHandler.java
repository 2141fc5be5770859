package app.async.results;

import io.flutter.plugin.common.EventChannel;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends auth state changes to an event stream as a map holding appName and user.
 */
public class AuthStateStreamHandler implements EventChannel.StreamHandler {

  public final FirebaseAuth firebaseAuth;
  public FirebaseAuth.AuthStateListener authStateListener;

  public AuthStateStreamHandler(FirebaseAuth firebaseAuth) {
    this.firebaseAuth = firebaseAuth;
  }

  @Override
  public void onCancel(Object arguments) {
    // Removes the listener added by onListen and clears the field, so a second call does nothing.
    if (authStateListener != null) {
      firebaseAuth.removeAuthStateListener(authStateListener);
      authStateListener = null;
    }
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    // A single map is reused for every event; only the user entry changes between sends.
    Map<String, Object> kvs = new HashMap<>();
    kvs.put("appName", firebaseAuth.getApp().getName());

    // Skip the first event delivered to the listener.
    final AtomicBoolean firstEventSkipped = new AtomicBoolean(true);

    authStateListener =
        authResult -> {
          // The flag starts true, so exactly one event is dropped for each call to onListen.
          if (firstEventSkipped.get()) {
            firstEventSkipped.set(false);
            return;
          }
          FirebaseUser user = authResult.getCurrentUser();
          if (user == null) {
            kvs.put("user", null);
          } else {
            kvs.put("user", Converters.toMap(Converters.toUserInfo(user)));
          }
          events.success(kvs);
        };
    firebaseAuth.addAuthStateListener(authStateListener);
  }
}
