/*
 * Reads and writes the debugger's keys in the instance's preference store, which is looked up anew
 * on each access through the storage controller. The session info is stored as three separate keys
 * that are written together and removed together. The push token and unique id come from other
 * holders, and null becomes an empty string.
 */
package debugger.repository

import android.content.Context
import app.fcm.TokenRegistrationHandler
import app.sdk.SdkInstance
import core.device.AnalyticsController
import model.DebuggerInfo

/**
 * The debugger's view of an instance's storage: the debug-log session (its info and session id),
 * the push token and the user's unique id.
 */
class DebuggerRepository(private val context: Context, private val sdkInstance: SdkInstance) {

    private val repository get() = AnalyticsController.getStorageController(context, sdkInstance)

    private val preferences get() = repository.dataAccessor.preferences

    fun getDebuggerInfo(): DebuggerInfo {
        // Each key missing from the store falls back to its field in the default info, so a fresh
        // install reads the defaults.
        val default = DebuggerInfo.default()
        return DebuggerInfo(
            preferences.getInt(LOG_LEVEL, default.logLevel),
            preferences.getBoolean(ACTIVE, default.isDebuggerActive),
            preferences.getLong(EXPIRY, default.debuggerExpiryTime)
        )
    }

    fun storeDebuggerInfo(debuggerInfo: DebuggerInfo) {
        preferences.putInt(LOG_LEVEL, debuggerInfo.logLevel)
        preferences.putBoolean(ACTIVE, debuggerInfo.isDebuggerActive)
        preferences.putLong(EXPIRY, debuggerInfo.debuggerExpiryTime)
    }

    /**
     * Removes the same three keys storeDebuggerInfo writes; the session id is kept until
     * removeSessionId.
     */
    fun removeDebuggerInfo() = listOf(LOG_LEVEL, ACTIVE, EXPIRY).forEach { preferences.remove(it) }

    fun storeSessionId(sessionId: String) = preferences.putString(SESSION_ID, sessionId)

    fun removeSessionId() = preferences.remove(SESSION_ID)

    /** Preferences are written as they are set; nothing is pending. */
    fun applyChanges() {}

    fun getPushToken(): String = TokenRegistrationHandler.getPushToken(context, sdkInstance) ?: ""

    fun getUserUniqueId(): String = repository.getUserUniqueId() ?: ""

    private companion object {
        const val LOG_LEVEL = "debugger_log_level"
        const val ACTIVE = "debugger_active"
        const val EXPIRY = "debugger_expiry_time"
        const val SESSION_ID = "debugger_session_id"
    }
}
