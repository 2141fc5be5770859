package keyboard;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * An implementation of the Keyboard API that sends and receives calls to the
 * Dart side through a given {@link MethodChannel}.
 */
public class KeyboardPlugin {

  /**
   * A delegate that wraps the actual interaction with the android virtual keyboard.
   */
  public interface KeyboardStateProvider {

    Map<Long, Long> getState();
  }

  public final MethodChannel channel;
  public KeyboardStateProvider stateProvider;

  /**
   * Constructs a {@link KeyboardPlugin} that receives incoming Dart method calls from the given
   * {@code messenger} and uses an android {@link KeyboardStateProvider} delegate to provide the
   * actual keyboard functionalities.
   */
  public KeyboardPlugin(@NonNull BinaryMessenger messenger) {
    // The channel name must match the one used on the Dart side.
    channel = new MethodChannel(messenger, "flutter/keyboard", StandardMethodCodec.INSTANCE);
    // methodCallHandler is a field initializer, which runs before this constructor body, so it is
    // already non-null here.
    channel.setMethodCallHandler(methodCallHandler);
  }

  /**
   * Passing null makes the handler answer every call from its cached state.
   */
  public void setStateProvider(@Nullable KeyboardStateProvider stateProvider) {
    this.stateProvider = stateProvider;
  }

  @NonNull
  public final MethodChannel.MethodCallHandler methodCallHandler =
      new MethodChannel.MethodCallHandler() {

        // Keeps the last state read from the provider, so it can still be returned after the
        // provider is cleared.
        public Map<Long, Long> keyboardState = new HashMap<>();

        @Override
        public void onMethodCall(
            @NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
          // With no provider, every call, whatever its method name, gets the last cached state,
          // which starts as an empty map.
          if (stateProvider == null) {
            result.success(keyboardState);
            return;
          }

          String method = methodCall.method;
          switch (method) {
            case "getKeyboardState":
              try {
                keyboardState = stateProvider.getState();
              } catch (IllegalStateException exception) {
                result.error("error", exception.getMessage(), null);
                return;
              }
              result.success(keyboardState);
              break;
            default:
              result.notImplemented();
              break;
          }
        }
      };
}
