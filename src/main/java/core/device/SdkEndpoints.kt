/*
 * Derives the app ID and the base host the SDK talks to, from the configured app ID, the build
 * type and the data-center settings.
 */
package core.device

import app.config.DataCenterConfig
import region.DataCenter

/**
 * Empty or whitespace-only IDs throw; debug builds get a suffix, so "abc" becomes "abc_DEBUG" and
 * release builds keep "abc".
 */
internal fun buildAppId(appId: String, isDebugBuild: Boolean): String {
    if (appId.isBlank()) {
        throw IllegalStateException("App-id cannot be blank.")
    }
    if (isDebugBuild) {
        return "${appId}_DEBUG"
    }
    return appId
}

internal fun getDataCenterUrl(
    dataCenter: DataCenter,
    isDebugBuild: Boolean,
    dataCenterConfig: DataCenterConfig
): String {
    val baseUrl = "sdk-0"
    val fallbackDomain = "moengage.com"
    // A non-blank configured URL wins over the data-center mapping and is returned unchanged.
    if (dataCenterConfig.url.isNullOrBlank().not()) {
        return dataCenterConfig.url
    }
    // The host is the base prefix, the data-center digit, then the fallback domain; DATA_CENTER_3
    // yields "sdk-03." followed by that domain.
    return when (dataCenter) {
        DataCenter.DATA_CENTER_1 -> "${baseUrl}1.${fallbackDomain}"
        DataCenter.DATA_CENTER_2 -> "${baseUrl}2.${fallbackDomain}"
        DataCenter.DATA_CENTER_3 -> "${baseUrl}3.${fallbackDomain}"
        DataCenter.DATA_CENTER_4 -> "${baseUrl}4.${fallbackDomain}"
        DataCenter.DATA_CENTER_5 -> "${baseUrl}5.${fallbackDomain}"
        DataCenter.DATA_CENTER_6 -> "${baseUrl}6.${fallbackDomain}"
    }
}
