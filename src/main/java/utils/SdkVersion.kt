package utils

import core.buildinfo.CoreBuildConfig

/**
 * The SDK's version code, sent with every call.
 */
val sdkVersionCode: Int get() = CoreBuildConfig.versionCode
