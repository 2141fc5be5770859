package app.async.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.plugin.FlutterError;

import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthMultiFactorException;
import com.google.firebase.auth.MultiFactorResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Turns the auth library's failures into errors for the Dart side. */
public final class HapticConfig {
  private HapticConfig() {}

  /**
   * The library's error code is kept. A sign-in that waits for a second factor keeps its resolver
   * in UserAuthHandler.resolverCache; the details give its handle ("resolverHandle") and the
   * enrolled factors ("hints") for resolveMultiFactor.
   */
  @NonNull
  public static FlutterError toFlutterError(@Nullable Exception exception) {
    if (exception == null) {
      return new FlutterError("unknown", "An unknown error occurred", null);
    }
    if (exception instanceof FirebaseAuthMultiFactorException) {
      MultiFactorResolver resolver = ((FirebaseAuthMultiFactorException) exception).getResolver();
      String handle = UUID.randomUUID().toString();
      UserAuthHandler.resolverCache.put(handle, resolver);
      Map<String, Object> details = new HashMap<>();
      details.put("resolverHandle", handle);
      details.put("hints", Converters.toProviderInfos(resolver.getHints()));
      return new FlutterError(
          ((FirebaseAuthException) exception).getErrorCode(), exception.getMessage(), details);
    }
    if (exception instanceof FirebaseAuthException) {
      return new FlutterError(
          ((FirebaseAuthException) exception).getErrorCode(), exception.getMessage(), null);
    }
    return new FlutterError("unknown", exception.getMessage(), null);
  }
}
