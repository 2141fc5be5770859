package app.flutter2;

import android.util.Log;

import annotation.Keep2;
import annotation.Nullable;

/** Flutter logger. */
public class FlutterLog {

  /**
   * Values equal the android.util.Log priorities: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6,
   * ASSERT 7. None are final, so any caller can change them.
   */
  public static int WARN_LEVEL = 5;
  public static int ASSERT_LEVEL = 7;
  public static int VERBOSE_LEVEL = 2;

  /**
   * Starts equal to DEBUG_LEVEL, but setDebugLevel does not update it.
   */
  public static int DEBUG_LEVEL_ALT = 3;

  public static int DEBUG_LEVEL = 3;
  public static int ERROR_LEVEL = 6;
  public static int INFO_LEVEL = 4;

  /**
   * Changes only the stored field. debug, info, verbose and log still discard their messages
   * whatever the value.
   */
  public static void setDebugLevel(int debugLevel) {
    DEBUG_LEVEL = debugLevel;
  }

  /**
   * Debug messages are discarded.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   */
  public static void debug(@Keep2 String type, @Keep2 String message) {
  }

  /**
   * Information messages are discarded.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   */
  public static void info(@Keep2 String type, @Keep2 String message) {
  }

  /**
   * Sends a warning to the debug output.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   */
  public static void warn(@Keep2 String type, @Keep2 String message) {
    // The type string becomes the Android log tag. Only warn, error and wtf, with or without a
    // throwable, reach Log.
    Log.w(type, message);
  }

  /**
   * Sends an error to the debug output.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   */
  public static void error(@Keep2 String type, @Keep2 String message) {
    Log.e(type, message);
  }

  /**
   * Information messages are discarded.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   * @param error the error or exception
   */
  public static void infoThrowable(@Keep2 String type, @Keep2 String message, @Keep2 Throwable error) {
  }

  /**
   * Sends a warning to the debug output.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   * @param error the error or exception
   */
  public static void warnThrowable(@Keep2 String type, @Keep2 String message, @Keep2 Throwable error) {
    Log.w(type, message, error);
  }

  /**
   * Sends an error to the debug output.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   * @param error the error or exception
   */
  public static void errorThrowable(@Keep2 String type, @Keep2 String message, @Keep2 Throwable error) {
    Log.e(type, message, error);
  }

  /**
   * Debug messages are discarded.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   * @param error the error or exception
   */
  public static void debugThrowable(@Keep2 String type, @Keep2 String message, @Keep2 Throwable error) {
  }

  /**
   * Messages with an explicit level are discarded.
   *
   * @param type the type of the debug message
   * @param level the level of the logging
   * @param message the content of the message
   */
  public static void log(@Keep2 int level, @Keep2 String type, @Keep2 String message) {
  }

  /**
   * Verbose messages are discarded.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   */
  public static void verbose(@Keep2 String type, @Keep2 String message) {
  }

  /**
   * Sends an WTF message to the debug output.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   */
  public static void wtf(@Keep2 String type, @Keep2 String message) {
    // Log.wtf reports a condition that should never happen; depending on system settings it may
    // terminate the process.
    Log.wtf(type, message);
  }

  /**
   * Sends an WTF message to the debug output.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   * @param error the error or exception
   */
  public static void wtfThrowable(@Keep2 String type, @Keep2 String message, @Keep2 Throwable error) {
    Log.wtf(type, message, error);
  }

  /**
   * Verbose messages are discarded.
   *
   * @param type the type of the debug message
   * @param message the content of the message
   * @param error the error or exception
   */
  public static void verboseThrowable(@Keep2 String type, @Keep2 String message, @Keep2 Throwable error) {
  }

    @Keep2
  public static String getStackTraceString(@Nullable Throwable error) {
      // Log.getStackTraceString returns an empty string for null, and also when the cause chain
      // contains an UnknownHostException.
      return Log.getStackTraceString(error);
  }
}
