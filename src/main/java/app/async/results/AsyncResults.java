/*
 * Connects the auth plugin's Dart side to its Java implementation. Each API interface's static
 * setUp registers one channel per method. The channel's handler casts the incoming argument list,
 * rebuilds request objects with fromMap, calls the implementation and hands it a callback that
 * writes the reply. AuthCodec turns any Message into its map on the way out, and incoming data
 * classes arrive as maps that fromMap reads back. Failures, whether thrown while a handler runs or
 * passed to a callback's onFailure, become the three-element list that toFailureList builds.
 */
package app.async.results;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.plugin.FlutterError;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.MessageChannel;

/**
 * The auth plugin's messages and host APIs, in generated form. Each API method is a message
 * channel named "dev.flutter.pigeon.auth.[Api].[method]": the message is the list of arguments,
 * the reply is [result] on success or [code, message, details] on failure. The data classes travel
 * as maps of their fields.
 */
public class AsyncResults {
  /**
   * setHandler puts this before each method name, e.g. "dev.flutter.pigeon.auth.AuthApi.signOut",
   * and the Dart side must send on exactly that name to reach the handler.
   */
  private static final String CHANNEL_PREFIX = "dev.flutter.pigeon.auth.";

  /**
   * A FlutterError gives its own code, message and details; any other throwable gives its class
   * name, its text and its cause with the stack trace.
   */
  @NonNull
  public static ArrayList<Object> toFailureList(@NonNull Throwable exception) {
    // The list always has three entries in this order, so the receiver can read code, message and
    // details by position.
    ArrayList<Object> errorList = new ArrayList<>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.getCode());
      errorList.add(error.getMessage());
      errorList.add(error.getDetails());
    } else {
      // Example: new IllegalStateException("bad") gives "IllegalStateException", then
      // "java.lang.IllegalStateException: bad", then "Cause: null, Stacktrace: " followed by the
      // trace.
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(exception.toString());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * The implementation answers through this object rather than a return value, so a call may
   * finish after the API method itself has returned.
   */
  public interface ResultCallback<T> {
    void success(T result);

    void onFailure(@NonNull Throwable error);
  }

  /**
   * The same shape for calls that have no result value: onEmptySuccess signals completion.
   */
  public interface VoidCallback {
    void onEmptySuccess();

    void onFailure(@NonNull Throwable error);
  }

  /** A data class, sent as the map of its fields. */
  interface Message {
    /**
     * AuthCodec calls this whenever it writes a value of a class that implements Message.
     */
    @NonNull
    Map<String, Object> toMap();
  }

  /**
   * AppRequest is not a Message: it is only read from incoming arguments by fromMap, never written
   * by AuthCodec.
   */
  public static final class AppRequest {
    private String appName;

    @NonNull
    public String getAppName() {
      return appName;
    }

    public static final class Builder {
      private String appName;

      @NonNull
      public Builder setAppName(@NonNull String setterArg) {
        this.appName = setterArg;
        return this;
      }

      @NonNull
      public AppRequest build() {
        AppRequest pigeonReturn = new AppRequest();
        pigeonReturn.appName = appName;
        return pigeonReturn;
      }
    }

    /**
     * The argument must be the map form: a null gives NullPointerException and a non-map or
     * non-string appName gives ClassCastException, both of which setHandler answers with a failure
     * reply. A missing "appName" key gives a null name.
     */
    static @NonNull AppRequest fromMap(@NonNull Object map) {
      return new Builder().setAppName((String) ((Map<?, ?>) map).get("appName")).build();
    }
  }

  /**
   * getUser sends this back, written by AuthCodec as the map {"id": id}.
   */
  public static final class AuthHandle implements Message {
    private String id;

    public static final class Builder {
      private String id;

      @NonNull
      public Builder setId(@NonNull String setterArg) {
        this.id = setterArg;
        return this;
      }

      @NonNull
      public AuthHandle build() {
        AuthHandle pigeonReturn = new AuthHandle();
        pigeonReturn.id = id;
        return pigeonReturn;
      }
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("id", id);
      return map;
    }
  }

  /**
   * Incoming only: linkWithEmail and resolveMultiFactor read it from their second argument with
   * fromMap.
   */
  public static final class EmailCredential {
    private String email;
    private String password;

    @NonNull
    public String getEmail() {
      return email;
    }

    @NonNull
    public String getPassword() {
      return password;
    }

    public static final class Builder {
      private String email;
      private String password;

      @NonNull
      public Builder setEmail(@NonNull String setterArg) {
        this.email = setterArg;
        return this;
      }

      @NonNull
      public Builder setPassword(@NonNull String setterArg) {
        this.password = setterArg;
        return this;
      }

      @NonNull
      public EmailCredential build() {
        EmailCredential pigeonReturn = new EmailCredential();
        pigeonReturn.email = email;
        pigeonReturn.password = password;
        return pigeonReturn;
      }
    }

    /**
     * A null argument gives a null credential rather than an error, which resolveMultiFactor
     * accepts as its optional credential. Missing keys give null fields.
     */
    static @Nullable EmailCredential fromMap(@Nullable Object map) {
      if (map == null) {
        return null;
      }
      return new Builder()
          .setEmail((String) ((Map<?, ?>) map).get("email"))
          .setPassword((String) ((Map<?, ?>) map).get("password"))
          .build();
    }
  }

  /** The user of a completed sign-in. */
  public static final class Payload implements Message {
    private Record user;

    public static final class Builder {
      private Record user;

      @NonNull
      public Builder setUser(@NonNull Record setterArg) {
        this.user = setterArg;
        return this;
      }

      @NonNull
      public Payload build() {
        Payload pigeonReturn = new Payload();
        pigeonReturn.user = user;
        return pigeonReturn;
      }
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      // The user is written as its own map, nested under "user", so toMap needs the user to be set
      // first or it throws NullPointerException.
      map.put("user", user.toMap());
      return map;
    }
  }

  /** An enrolled second factor. enrollmentTimestamp is in seconds since the epoch. */
  public static final class ProviderInfo implements Message {
    /**
     * getUserProviders returns a list of these; each one reaches the wire as its map.
     */
    private String uid;
    private String displayName;
    private String factorId;
    private Long enrollmentTimestamp;

    public static final class Builder {
      private String uid;
      private String displayName;
      private String factorId;
      private Long enrollmentTimestamp;

      @NonNull
      public Builder setUid(@NonNull String setterArg) {
        this.uid = setterArg;
        return this;
      }

      @NonNull
      public Builder setDisplayName(@Nullable String setterArg) {
        this.displayName = setterArg;
        return this;
      }

      @NonNull
      public Builder setFactorId(@NonNull String setterArg) {
        this.factorId = setterArg;
        return this;
      }

      @NonNull
      public Builder setEnrollmentTimestamp(@NonNull Long setterArg) {
        this.enrollmentTimestamp = setterArg;
        return this;
      }

      @NonNull
      public ProviderInfo build() {
        ProviderInfo pigeonReturn = new ProviderInfo();
        pigeonReturn.uid = uid;
        pigeonReturn.displayName = displayName;
        pigeonReturn.factorId = factorId;
        pigeonReturn.enrollmentTimestamp = enrollmentTimestamp;
        return pigeonReturn;
      }
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      // HashMap keeps null values, so an unset displayName is still sent under its key, as null.
      map.put("uid", uid);
      map.put("displayName", displayName);
      map.put("factorId", factorId);
      map.put("enrollmentTimestamp", enrollmentTimestamp);
      return map;
    }
  }

  /** A user's record. */
  public static final class Record implements Message {
    /**
     * uid and email are the only fields sent for a user, under those two keys.
     */
    private String uid;
    private String email;

    @NonNull
    public String getUid() {
      return uid;
    }

    @Nullable
    public String getEmail() {
      return email;
    }

    public static final class Builder {
      private String uid;
      private String email;

      @NonNull
      public Builder setUid(@NonNull String setterArg) {
        this.uid = setterArg;
        return this;
      }

      @NonNull
      public Builder setEmail(@Nullable String setterArg) {
        this.email = setterArg;
        return this;
      }

      @NonNull
      public Record build() {
        Record pigeonReturn = new Record();
        pigeonReturn.uid = uid;
        pigeonReturn.email = email;
        return pigeonReturn;
      }
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("uid", uid);
      map.put("email", email);
      return map;
    }
  }

  /**
   * resolveSecondFactor sends this back; all five fields go out under their own names, and any
   * that was never set goes out as null.
   */
  public static final class SecondFactorInfo implements Message {
    private Long timeoutSeconds;
    private Long attempts;
    private String sessionId;
    private Long phoneHint;
    private String verificationId;

    public static final class Builder {
      private Long timeoutSeconds;
      private Long attempts;
      private String sessionId;
      private Long phoneHint;
      private String verificationId;

      @NonNull
      public Builder setTimeoutSeconds(@NonNull Long setterArg) {
        this.timeoutSeconds = setterArg;
        return this;
      }

      @NonNull
      public Builder setAttempts(@NonNull Long setterArg) {
        this.attempts = setterArg;
        return this;
      }

      @NonNull
      public Builder setSessionId(@NonNull String setterArg) {
        this.sessionId = setterArg;
        return this;
      }

      @NonNull
      public Builder setPhoneHint(@NonNull Long setterArg) {
        this.phoneHint = setterArg;
        return this;
      }

      @NonNull
      public Builder setVerificationId(@NonNull String setterArg) {
        this.verificationId = setterArg;
        return this;
      }

      @NonNull
      public SecondFactorInfo build() {
        SecondFactorInfo pigeonReturn = new SecondFactorInfo();
        pigeonReturn.timeoutSeconds = timeoutSeconds;
        pigeonReturn.attempts = attempts;
        pigeonReturn.sessionId = sessionId;
        pigeonReturn.phoneHint = phoneHint;
        pigeonReturn.verificationId = verificationId;
        return pigeonReturn;
      }
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("timeoutSeconds", timeoutSeconds);
      map.put("attempts", attempts);
      map.put("sessionId", sessionId);
      map.put("phoneHint", phoneHint);
      map.put("verificationId", verificationId);
      return map;
    }
  }

  /** Named by reply adapters only; no call of the plugin fills one. */
  public static final class Status implements Message {
    @NonNull
    @Override
    public Map<String, Object> toMap() {
      // The class has no fields, so its map is empty.
      return new HashMap<>();
    }
  }

  /** Named by a reply adapter only; no call of the plugin fills one. */
  public static final class Summary implements Message {
    @NonNull
    @Override
    public Map<String, Object> toMap() {
      return new HashMap<>();
    }
  }

  /**
   * Only writing changes: a Message goes out as its toMap() map, and any other value is written as
   * StandardMessageCodec writes it. Reading is not overridden, so data classes arrive as plain
   * maps, which is why the request classes have fromMap.
   */
  private static class AuthCodec extends StandardMessageCodec {
    /**
     * One shared codec for each channel that setHandler creates.
     */
    public static final AuthCodec INSTANCE = new AuthCodec();

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      super.writeValue(stream, value instanceof Message ? ((Message) value).toMap() : value);
    }
  }

  /** One API method: the decoded arguments, and where its reply goes. */
  private interface CallHandler {
    /**
     * args holds the message's values in the order of the method's parameters; reply sends one
     * list back.
     */
    void onCall(@NonNull List<Object> args, @NonNull MessageChannel.ListListener reply);
  }

  /** Registers handler on the method's channel; null removes it. */
  @SuppressWarnings("unchecked")
  private static void setHandler(
      @NonNull BinaryMessenger messenger, @NonNull String name, @Nullable CallHandler handler) {
    // A new channel object is made on each registration; setting a handler on a name that already
    // has one replaces it in the messenger.
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(messenger, CHANNEL_PREFIX + name, AuthCodec.INSTANCE);
    // Clearing the handler is how setUp(messenger, null) unregisters an API's channels.
    if (handler == null) {
      channel.setMessageHandler(null);
      return;
    }
    channel.setMessageHandler(
        (message, reply) -> {
          try {
            // The message is taken to be the argument list; reply::reply adapts the channel's
            // reply object to the list listener the handler expects.
            handler.onCall((List<Object>) message, reply::reply);
          } catch (RuntimeException exception) {
            // Only runtime exceptions thrown while onCall runs are answered here, such as
            // ClassCastException from a wrong argument type. Errors are not caught, and a failure
            // after onCall returns must come through the callback's onFailure.
            reply.reply(toFailureList(exception));
          }
        });
  }

  /** The reply for the result types that have no reply adapter of their own. */
  @NonNull
  private static <T> ResultCallback<T> replyWith(@NonNull MessageChannel.ListListener reply) {
    // Used for results that are Message objects or lists of them, so AuthCodec handles the
    // conversion to maps when the reply is written.
    return new ResultCallback<T>() {
      @Override
      public void success(T result) {
        // Arrays.asList of a single generic value gives a one-element list, so the reply is
        // [result]; a List result such as getUserProviders' stays one nested element.
        reply.reply(new ArrayList<>(Arrays.asList(result)));
      }

      @Override
      public void onFailure(@NonNull Throwable error) {
        // Failures take the same three-element shape as a handler that throws.
        reply.reply(toFailureList(error));
      }
    };
  }

  /** Sign-in and the auth-state and id-token streams of one app. */
  public interface AuthApi {
    /** Answers the name of an event channel that streams the app's auth state. */
    void registerAuthStateListener(
        @NonNull AppRequest app, @NonNull ResultCallback<String> callback);

    /** Answers the name of an event channel that streams the app's id-token changes. */
    void registerIdTokenListener(@NonNull AppRequest app, @NonNull ResultCallback<String> callback);

    void createUserWithEmailAndPassword(
        @NonNull AppRequest app,
        @NonNull String email,
        @NonNull String password,
        @NonNull ResultCallback<Payload> callback);

    void signInWithEmailAndPassword(
        @NonNull AppRequest app,
        @NonNull String email,
        @NonNull String password,
        @NonNull ResultCallback<Payload> callback);

    void signOut(@NonNull AppRequest app, @NonNull VoidCallback callback);

    /**
     * Registers the five channels of this interface, or clears all of them when api is null. Each
     * handler reads position 0 as the app's map and any further arguments by position.
     */
    static void setUp(@NonNull BinaryMessenger messenger, @Nullable AuthApi api) {
      setHandler(messenger, "AuthApi.registerAuthStateListener", api == null ? null
          : (args, reply) -> api.registerAuthStateListener(
              AppRequest.fromMap(args.get(0)), new PrependCallbackDm(new ArrayList<>(), reply)));
      setHandler(messenger, "AuthApi.registerIdTokenListener", api == null ? null
          : (args, reply) -> api.registerIdTokenListener(
              AppRequest.fromMap(args.get(0)), new PrependCallbackDp(new ArrayList<>(), reply)));
      // email and password are cast straight from positions 1 and 2; a non-string there throws
      // ClassCastException and becomes a failure reply.
      setHandler(messenger, "AuthApi.createUserWithEmailAndPassword", api == null ? null
          : (args, reply) -> api.createUserWithEmailAndPassword(AppRequest.fromMap(args.get(0)),
              (String) args.get(1), (String) args.get(2),
              new PrependCallbackDb(new ArrayList<>(), reply)));
      setHandler(messenger, "AuthApi.signInWithEmailAndPassword", api == null ? null
          : (args, reply) -> api.signInWithEmailAndPassword(AppRequest.fromMap(args.get(0)),
              (String) args.get(1), (String) args.get(2),
              new PrependCallbackDc(new ArrayList<>(), reply)));
      setHandler(messenger, "AuthApi.signOut", api == null ? null
          : (args, reply) -> api.signOut(
              AppRequest.fromMap(args.get(0)), new PrependCallbackDn(new ArrayList<>(), reply)));
    }
  }

  /**
   * Each method takes the app's request as its first argument.
   */
  public interface UserApi {
    void reauthenticate(
        @NonNull AppRequest appRequest,
        @NonNull String credentialId,
        @Nullable String rawUserCredential,
        @NonNull VoidCallback callback);

    void linkWithEmail(
        @NonNull AppRequest request,
        @NonNull EmailCredential emailCredential,
        @Nullable String rawUserCredential,
        @NonNull VoidCallback callback);

    void getUserProviders(
        @NonNull AppRequest request, @NonNull ResultCallback<List<ProviderInfo>> callback);

    void getUser(@NonNull AppRequest request, @NonNull ResultCallback<AuthHandle> callback);

    void unlinkProvider(
        @NonNull AppRequest request, @NonNull String providerId, @NonNull VoidCallback callback);

    static void setUp(@NonNull BinaryMessenger messenger, @Nullable UserApi api) {
      // rawUserCredential at position 2 may be null; the cast lets null through unchanged.
      setHandler(messenger, "UserApi.reauthenticate", api == null ? null
          : (args, reply) -> api.reauthenticate(AppRequest.fromMap(args.get(0)),
              (String) args.get(1), (String) args.get(2),
              new PrependCallbackDe(new ArrayList<>(), reply)));
      // EmailCredential.fromMap gives null when position 1 is null.
      setHandler(messenger, "UserApi.linkWithEmail", api == null ? null
          : (args, reply) -> api.linkWithEmail(AppRequest.fromMap(args.get(0)),
              EmailCredential.fromMap(args.get(1)), (String) args.get(2),
              new PrependCallbackDg(new ArrayList<>(), reply)));
      // getUserProviders and getUser answer through replyWith, so their results are sent as
      // [result].
      setHandler(messenger, "UserApi.getUserProviders", api == null ? null
          : (args, reply) ->
              api.getUserProviders(AppRequest.fromMap(args.get(0)), replyWith(reply)));
      setHandler(messenger, "UserApi.getUser", api == null ? null
          : (args, reply) -> api.getUser(AppRequest.fromMap(args.get(0)), replyWith(reply)));
      setHandler(messenger, "UserApi.unlinkProvider", api == null ? null
          : (args, reply) -> api.unlinkProvider(AppRequest.fromMap(args.get(0)),
              (String) args.get(1), new PrependCallbackDh(new ArrayList<>(), reply)));
    }
  }

  /**
   * Unlike AuthApi and UserApi, this interface and the two after it name their target by a handle
   * string at position 0, not an AppRequest, so no fromMap call is made for it.
   */
  public interface MultiFactorApi {
    void resolveMultiFactor(
        @NonNull String resolverHandle,
        @Nullable EmailCredential emailCredential,
        @Nullable String rawUserCredential,
        @NonNull ResultCallback<Payload> callback);

    static void setUp(@NonNull BinaryMessenger messenger, @Nullable MultiFactorApi api) {
      setHandler(messenger, "MultiFactorApi.resolveMultiFactor", api == null ? null
          : (args, reply) -> api.resolveMultiFactor((String) args.get(0),
              EmailCredential.fromMap(args.get(1)), (String) args.get(2),
              new PrependCallbackDa(new ArrayList<>(), reply)));
    }
  }

  public interface SecondFactorHandlerApi {
    void getIdToken(
        @NonNull String sessionHandle,
        @Nullable String verificationId,
        @Nullable String smsCode,
        @NonNull ResultCallback<String> callback);

    void unenrollSecondFactor(
        @NonNull String sessionHandle, @NonNull String factorUid, @NonNull VoidCallback callback);

    static void setUp(@NonNull BinaryMessenger messenger, @Nullable SecondFactorHandlerApi api) {
      // verificationId and smsCode at positions 1 and 2 may be null and pass through the casts
      // unchanged.
      setHandler(messenger, "SecondFactorHandlerApi.getIdToken", api == null ? null
          : (args, reply) -> api.getIdToken((String) args.get(0), (String) args.get(1),
              (String) args.get(2), new PrependCallbackDi(new ArrayList<>(), reply)));
      setHandler(messenger, "SecondFactorHandlerApi.unenrollSecondFactor", api == null ? null
          : (args, reply) -> api.unenrollSecondFactor((String) args.get(0), (String) args.get(1),
              new PrependCallbackDj(new ArrayList<>(), reply)));
    }
  }

  public interface SecondFactorResolverApi {
    void beginSecondFactorSignIn(
        @NonNull String resolverId,
        @NonNull String smsCode,
        @NonNull ResultCallback<String> callback);

    void resolveSecondFactor(
        @NonNull String userHandle, @NonNull ResultCallback<SecondFactorInfo> callback);

    void beginSecondFactorEnroll(
        @NonNull String verificationId,
        @NonNull String smsCode,
        @NonNull ResultCallback<String> callback);

    static void setUp(@NonNull BinaryMessenger messenger, @Nullable SecondFactorResolverApi api) {
      setHandler(messenger, "SecondFactorResolverApi.beginSecondFactorSignIn", api == null ? null
          : (args, reply) -> api.beginSecondFactorSignIn((String) args.get(0),
              (String) args.get(1), new PrependCallbackDk(new ArrayList<>(), reply)));
      // resolveSecondFactor answers through replyWith, so its SecondFactorInfo is written as a map
      // inside [result].
      setHandler(messenger, "SecondFactorResolverApi.resolveSecondFactor", api == null ? null
          : (args, reply) -> api.resolveSecondFactor((String) args.get(0), replyWith(reply)));
      setHandler(messenger, "SecondFactorResolverApi.beginSecondFactorEnroll", api == null ? null
          : (args, reply) -> api.beginSecondFactorEnroll((String) args.get(0),
              (String) args.get(1), new PrependCallbackDl(new ArrayList<>(), reply)));
    }
  }
}
