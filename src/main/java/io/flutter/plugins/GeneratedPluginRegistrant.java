package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.flutter2.FlutterLog;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine, in the form the Flutter tool generates. A
 * plugin that fails to register is logged and the others still register.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new app.plugin.AppPlugin());
    } catch (Exception e) {
      FlutterLog.errorThrowable(TAG, "Error registering plugin app_plugin, app.plugin.AppPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.async.results.AuthPlugin());
    } catch (Exception e) {
      FlutterLog.errorThrowable(TAG, "Error registering plugin auth, app.async.results.AuthPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.plotline.PlotlineFlutterPlugin());
    } catch (Exception e) {
      FlutterLog.errorThrowable(TAG, "Error registering plugin plotline, app.plotline.PlotlineFlutterPlugin", e);
    }
  }
}
