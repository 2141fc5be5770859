/*
 * Fixed build settings for the cards core library, held as compile-time constants.
 */
package cards;

public final class SdkConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.moengage.cards.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default";
  /**
   * Embedded in CardsConstants.LOG_TAG_PREFIX.
   */
  public static final String SDK_VERSION = "3.1.3";
}
