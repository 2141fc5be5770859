package feature

import core.buildinfo.CoreBuildConfig

/**
 * Build-level switches of the SDK.
 */
object FeatureChecker {

    @JvmStatic
    fun isDebugBuild(): Boolean = CoreBuildConfig.isDebug

    /**
     * Logging to logcat is available in every build.
     */
    @JvmStatic
    fun isFeatureEnabled(): Boolean = true
}
