/*
 * Fixed plugin identity strings and a logging switch that is set to off.
 */
package app.async.results;

public final class PluginConstants {
  /**
   * This is a compile-time constant, so branches guarded by it can be dropped at compile time.
   */
  public static final boolean LOGGING_ENABLED = false;

  public static final String LOG_TAG = "io.flutter.plugins.firebase.auth";

  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_NAME = "flutter-fire-auth";
  public static final String LIBRARY_VERSION = "6.1.1";
}
