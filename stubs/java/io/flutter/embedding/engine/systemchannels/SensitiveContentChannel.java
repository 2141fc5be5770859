// Stand-in for the Flutter engine: the system channel on which the Dart side reads and sets the
// content sensitivity of the Flutter view. Values pass through as the View constants
// (0 auto, 1 sensitive, 2 not sensitive).
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

public class SensitiveContentChannel {
    public interface SensitiveContentMethodHandler {
        boolean isSupported();

        int getContentSensitivity();

        void setContentSensitivity(int contentSensitivity);
    }

    private SensitiveContentMethodHandler handler;

    public SensitiveContentChannel(BinaryMessenger messenger) {
        new MethodChannel(messenger, "flutter/sensitivecontent", StandardMethodCodec.INSTANCE).setMethodCallHandler((call, result) -> {
            if (handler == null) {
                result.notImplemented();
                return;
            }
            try {
                switch (call.method) {
                    case "SensitiveContent.isSupported":
                        result.success(handler.isSupported());
                        break;
                    case "SensitiveContent.getContentSensitivity":
                        result.success(handler.getContentSensitivity());
                        break;
                    case "SensitiveContent.setContentSensitivity":
                        handler.setContentSensitivity(((Number) call.arguments).intValue());
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                result.error("error", e.getMessage(), null);
            }
        });
    }

    public void setSensitiveContentMethodHandler(SensitiveContentMethodHandler handler) {
        this.handler = handler;
    }
}
