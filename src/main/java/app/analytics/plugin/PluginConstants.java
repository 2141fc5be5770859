/*
 * Holds fixed compile-time values naming the analytics library's package, name and version, plus
 * release-build flags that mark the build as not debug.
 */
package app.analytics.plugin;

public final class PluginConstants {
  public static final String LIBRARY_PACKAGE = "io.flutter.plugins.firebase.analytics";
  public static final String LIBRARY_NAME = "flutter-fire-analytics";
  public static final String LIBRARY_VERSION = "12.0.3";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_DEBUG = false;
}
