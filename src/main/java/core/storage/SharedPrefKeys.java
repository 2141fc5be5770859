package core.storage;

import annotation.NonNull;

/**
 * Shared preference names and related values.
 */
public final class SharedPrefKeys {

  /**
   * Shared preference name
   */
  @NonNull
  public static final String sharedPrefName = "MoEngageSharedPrefKey";

  /**
   * Shared preference name prefix
   */
  @NonNull
  public static final String sharedPrefNamePrefix = "MoEngageSharedPrefKey_";

  /**
   * This is a separate constant from valueFourAlt even though both hold 4. Changing one leaves the
   * other as it is.
   */
  public static final int valueFour = 4;

  /**
   * Any change here reaches only callers that are rebuilt, because the value is a compile-time
   * constant.
   */
  public static final int valueEight = 8;

  /**
   * @suppress
   */
  public static final int valueOne = 1;

  /**
   * @suppress
   */
  public static final int valueFourAlt = 4;
}
