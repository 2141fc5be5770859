// Stand-in for the Flutter engine: one engine with its messenger, platform views and plugins.
// Plugins added are attached at once, and to the Activity when one is attached. Like the real
// engine it builds its own system channels: keyboard state and content sensitivity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.SensitiveContentChannel;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.LinkedHashMap;
import java.util.Map;
import keyboard.KeyboardPlugin;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final KeyboardPlugin keyboardChannel = new KeyboardPlugin(dartExecutor);
    private final SensitiveContentChannel sensitiveContentChannel = new SensitiveContentChannel(dartExecutor);
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;

    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (has(plugin.getClass())) return;
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (plugin instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }
    };

    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext();
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(app, dartExecutor, platformViewsController.getRegistry());
        platformViewsController.attach(context, dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public KeyboardPlugin getKeyboardChannel() {
        return keyboardChannel;
    }

    public SensitiveContentChannel getSensitiveContentChannel() {
        return sensitiveContentChannel;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /**
     * Flutter's engine detaches the current Activity before attaching another; a second call here
     * attaches again without first calling onDetachedFromActivity on the plugins.
     */
    public void attachToActivity(Activity activity) {
        // This binding gives only the Activity, while Flutter's ActivityPluginBinding also offers
        // the lifecycle and the result and permission listeners.
        activityBinding = () -> activity;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
    }

    public void destroy() {
        detachFromActivity();
        for (FlutterPlugin plugin : plugins.values()) plugin.onDetachedFromEngine(pluginBinding);
        plugins.clear();
    }
}
