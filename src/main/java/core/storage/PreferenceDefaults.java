/*
 * Constant fallback values kept in one place: every numeric field is zero, every boolean field is
 * false, and there is one non-null string.
 */
package core.storage;

import annotation.NonNull;

/** @suppress */
public final class PreferenceDefaults {

  public static final long defaultTimestamp = 0;

  public static final boolean defaultFlagB = false;

  public static final boolean defaultFlagC = false;

  public static final int defaultCount = 0;

  public static final boolean defaultFlagE = false;

  public static final boolean defaultFlagF = false;

  public static final boolean defaultFlagG = false;

  public static final long defaultDelay = 0;

  @NonNull public static final String defaultString = "";

  public static final long defaultSize = 0;

  /**
   * The counts are int while the timestamp, delay and size values are long, matching the default
   * argument of getInt and getLong respectively.
   */
  public static final int defaultRetryCount = 0;

  public static final boolean defaultFlagL = false;
}
