package app.async.results;

import Pg.f_2;

import com.google.firebase.auth.FirebaseAuth;

import ga.C_2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Same pattern as AuthStateStreamHandler, but the listener is registered through firebaseAuth.f.
 */
public class IdTokenStreamHandler implements f_2.d_2 {

  public final FirebaseAuth firebaseAuth;
  public FirebaseAuth.b_2 idTokenListener;

  public IdTokenStreamHandler(FirebaseAuth firebaseAuth) {
    this.firebaseAuth = firebaseAuth;
  }

  @Override
  public void a(Object arguments) {
    // Removes the listener registered by h and clears the field, so a second call does nothing.
    if (idTokenListener != null) {
      firebaseAuth.v(idTokenListener);
      idTokenListener = null;
    }
  }

  @Override
  public void h(Object arguments, f_2.b_2 events) {
    // A single map is reused for every event; only the user entry changes between sends.
    Map<String, Object> kvs = new HashMap<>();
    kvs.put("appName", firebaseAuth.l().r());

    // Skip the first event delivered to the listener.
    final AtomicBoolean firstEventSkipped = new AtomicBoolean(true);

    idTokenListener =
        authResult -> {
          // The flag starts true, so exactly one event is dropped for each call to h.
          if (firstEventSkipped.get()) {
            firstEventSkipped.set(false);
            return;
          }
          C_2 user = authResult.m();
          if (user == null) {
            kvs.put("user", null);
          } else {
            kvs.put("user", Converters.toMap(Converters.toUserInfo(user)));
          }
          events.success(kvs);
        };
    firebaseAuth.f(idTokenListener);
  }
}
