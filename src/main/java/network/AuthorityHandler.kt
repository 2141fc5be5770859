/*
 * Keeps the server's host list in preferences as a JSON array of strings. getAuthorities reads
 * that stored list. fetchAuthorities asks the API repository for hosts, stores any it gets along
 * with the fetch time, then returns the stored list.
 */
package network

import android.content.Context
import app.device.TimeUtils
import app.sdk.SdkInstance
import core.device.AnalyticsController
import core.storage.StorageKeys
import interceptor.InterceptorRequestHandler
import org.json.JSONArray

/**
 * The hosts (authorities) the server names for the instance's data centre, fetched and kept with
 * the time of the fetch.
 */
class AuthorityHandler(private val context: Context, private val sdkInstance: SdkInstance) : InterceptorRequestHandler {

    private val preferences = AnalyticsController.getStorageController(context, sdkInstance).dataAccessor.preferences

    fun getAuthorities(): List<Authority> {
        // A missing key reads as an empty array, so nothing comes back before the first fetch that
        // stored hosts.
        val stored = JSONArray(preferences.getString(StorageKeys.coreAuthoritiesKey, "[]") ?: "[]")
        return (0 until stored.length()).map { Authority(stored.getString(it), false) }
    }

    fun fetchAuthorities(): List<Authority> {
        val hosts = AnalyticsController.getApiRepository(context, sdkInstance).listSources(
            AuthorityRequest(
                sdkInstance.config.appId,
                sdkInstance.config.dataCenter.name,
                getAuthorities().filter { it.isBlocked }.map { it.url },
                TimeUtils.getCurrentTimeMillis(),
                TimeUtils.getTimeZoneOffset()
            )
        )
        // An empty answer keeps the old hosts and the old sync time, so the final read returns the
        // previous list.
        if (hosts.isNotEmpty()) {
            preferences.putString(StorageKeys.coreAuthoritiesKey, JSONArray(hosts).toString())
            preferences.putLong(StorageKeys.coreAuthorityLastSyncTimeKey, TimeUtils.getCurrentTimeMillis())
        }
        return getAuthorities()
    }
}
