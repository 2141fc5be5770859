package app.async.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.async.results.AsyncResults.AppRequest;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/** Finds the auth instance, and its signed-in user, of the app that a request names. */
public final class UserLookup {
  private UserLookup() {}

  /** Throws IllegalStateException when no app of that name is initialized. */
  @NonNull
  public static FirebaseAuth getAuth(@NonNull AppRequest request) {
    return FirebaseAuth.getInstance(FirebaseApp.getInstance(request.getAppName()));
  }

  @Nullable
  public static FirebaseUser findUser(@NonNull AppRequest request) {
    return getAuth(request).getCurrentUser();
  }
}
