/*
 * Read-only holder for gaid, host, appVersion, uniqueId and a pushTokens KeyProvider.
 */
package app.sdk

class DeviceData(
    val gaid: String,
    val host: String,
    val appVersion: Int,
    val uniqueId: String,
    val pushTokens: KeyProvider,
) {
}
