/*
 * Fixed build metadata: debug off, release build type, default flavor; versionCode 140305 is
 * versionName 14.03.05 without the dots.
 */
package core.buildinfo;

/** @suppress */
public final class CoreBuildConfig {
  public static final boolean isDebug = false;

  public static final String packageName = "com.moengage.android";

  public static final String buildType = "release";

  public static final String flavor = "default";

  public static final int versionCode = 140305;

  public static final String versionName = "14.03.05";
}
