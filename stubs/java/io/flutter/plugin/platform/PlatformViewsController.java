// Stand-in for the Flutter engine: keeps the platform view factories and the views that the
// Dart side creates on the "flutter/platform_views" channel ("create" with id, viewType and
// params encoded by the factory's codec; "dispose" with the id).
package io.flutter.plugin.platform;

import android.content.Context;
import android.util.SparseArray;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final SparseArray<PlatformView> views = new SparseArray<>();
    private final PlatformViewRegistry registry = (type, factory) -> {
        if (factories.containsKey(type)) return false;
        factories.put(type, factory);
        return true;
    };

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public PlatformView getPlatformViewById(int viewId) {
        return views.get(viewId);
    }

    public void attach(Context context, BinaryMessenger messenger) {
        // Only create and dispose are answered here; the other calls that Flutter's engine serves
        // on this channel, such as resize, touch and setDirection, get notImplemented.
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            int id = ((Number) call.argument("id")).intValue();
            if ("create".equals(call.method)) {
                String type = call.argument("viewType");
                PlatformViewFactory factory = factories.get(type);
                if (factory == null) {
                    result.error("error", "Trying to create a platform view of unregistered type: " + type, null);
                    return;
                }
                byte[] params = call.argument("params");
                Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(ByteBuffer.wrap(params));
                // A create with an id already in use silently replaces the stored view, whereas
                // Flutter throws an IllegalStateException.
                views.put(id, factory.create(context, id, args));
                result.success(id);
            } else if ("dispose".equals(call.method)) {
                PlatformView view = views.get(id);
                if (view != null) view.dispose();
                views.remove(id);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
