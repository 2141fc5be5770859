/*
 * Fixed build metadata for the garbeto resources package: debug off, release build type, default
 * flavor, and a version name.
 */
package garbeto.resources;

/** @suppress */
public final class GarbeToBuildConfig {
  public static final boolean isDebug = false;

  public static final String packageName = "com.moengage.garbeto";

  public static final String buildType = "release";

  public static final String flavor = "default";

  public static final String versionName = "6.2.1";
}
