/*
 * Connects the plugin to the Flutter engine and activity lifecycles. Attaching to the engine
 * creates one ActivityBinder and registers it through AppHostApi. Activity callbacks pass the
 * current activity to the binder or clear it. Detaching from the engine unregisters the binder.
 * Activity callbacks return early when no binder exists, so they rely on onAttachedToEngine
 * running first.
 */
package app.plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class AppPlugin : FlutterPlugin, ActivityAware {
    private var handler: ActivityBinder? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val h = handler ?: return
        h.setActivity(binding.activity)
    }
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        handler = ActivityBinder()
        AppHostApi.setUp(binding.binaryMessenger, handler)
    }
    override fun onDetachedFromActivity() {
        val h = handler ?: return
        h.setActivity(null)
    }
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        val h = handler
        if (h == null) return
        // Unregisters the host API handlers from the messenger.
        AppHostApi.setUp(binding.binaryMessenger, null)
        // Clearing the binder makes later activity callbacks, and a repeated engine detach, return
        // early.
        handler = null
    }
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }
}
