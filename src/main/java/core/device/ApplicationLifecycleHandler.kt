/*
 * Counts started activities to find the two edges where the app becomes visible and where it stops
 * being visible, and handles each edge for every instance in SdkInstanceRegistry. On open, each
 * instance gets a new stored session when it has none or its last interaction is too old, and then
 * push hears of the foreground. On close, each stored session gets the close time as its last
 * interaction, and in-app data is synced. The module-wide background and sync steps then run once.
 * The counter has no lock; Android delivers these callbacks on the main thread.
 */
package core.device

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.device.AttributeValueFactory
import app.device.TimeUtils
import app.inapp3.InAppManager
import app.session.Session
import app.sync2.SyncHandler
import core.storage.StorageKeys
import storage.getCommonPreferences
import java.util.Date
import lifecycle.AppState
import lifecycle.StateChange
import pushbase.state.PushBaseAppStateObserver
import app.module.ModuleRegistry
import java.util.UUID

/**
 * Follows the app in and out of the foreground: a visit starts a session (a new one after 30
 * minutes away) and closing the app starts the app-close sync. Each activity's lifecycle is
 * handed to the in-app module first; it also hears of the app's foreground and background.
 */
internal object ApplicationLifecycleHandler : Application.ActivityLifecycleCallbacks {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms. The open check uses a strict greater-than, so a gap of
     * exactly 1,800,000 ms keeps the old session.
     */
    private const val SESSION_TIMEOUT = 30 * 60 * 1000L

    /**
     * Counts activities between onActivityStarted and onActivityStopped. Only the 0→1 and 1→0
     * changes matter.
     */
    private var startedActivities = 0

    private var application: Application? = null

    @Synchronized
    fun register(context: Context) {
        // If the application context is not an Application, nothing is registered and the counter
        // stays as it was.
        val app = context.applicationContext as? Application ?: return
        // Registering the same Application twice would deliver every callback twice and double
        // each step of the counter.
        if (app === application) return
        app.registerActivityLifecycleCallbacks(this)
        application = app
        startedActivities = 0
    }

    /**
     * True while an activity of the app is started.
     */
    fun isAppInForeground(): Boolean = startedActivities > 0

    override fun onActivityStarted(activity: Activity) {
        InAppManager.onActivityStarted(activity)
        // The post-increment compares the old value, so only the first start (0→1) opens the app.
        // A second activity (1→2) only reaches the in-app module.
        if (startedActivities++ == 0) onAppOpen(activity.applicationContext)
    }

    override fun onActivityStopped(activity: Activity) {
        InAppManager.onActivityStopped(activity)
        // The pre-decrement compares the new value, so the close runs when the last started
        // activity stops (1→0).
        if (--startedActivities == 0) onAppClose(activity.applicationContext)
    }

    private fun onAppOpen(context: Context) {
        val now = TimeUtils.getCurrentTimeMillis()
        SdkInstanceRegistry.allInstances().values.forEach { sdkInstance ->
            val repository = AnalyticsController.getStorageController(context, sdkInstance)
            val session = repository.getSession()
            // Example: last interaction at 10:00 and reopened at 10:31 gives a 31-minute gap,
            // which is over 30, so a new session starts. At 10:20 the stored session is kept.
            if (session == null || now - session.lastInteractionTime > SESSION_TIMEOUT) {
                // The first-app-open flag in the common preferences is cleared only when an
                // earlier session existed. The very first session leaves it as it is.
                if (session != null) getCommonPreferences(context).edit().putBoolean(StorageKeys.coreIsFirstAppOpenKey, false).apply()
                val newSession = Session(UUID.randomUUID().toString(), AttributeValueFactory.formatDate(Date(now)), null, now)
                repository.storeSession(newSession)
                // Observers hear only of newly made sessions, not of reused ones.
                AnalyticsController.getStateNotifier(sdkInstance).notifySessionChanged(newSession)
            }
            // Push gets the foreground notice for every instance, whether or not its session
            // changed.
            PushBaseAppStateObserver(context, sdkInstance).onStateChange(StateChange(AppState.ON_FOREGROUND))
        }
        InAppManager.setupOnAppForeground(context)
    }

    private fun onAppClose(context: Context) {
        val now = TimeUtils.getCurrentTimeMillis()
        SdkInstanceRegistry.allInstances().values.forEach { sdkInstance ->
            val repository = AnalyticsController.getStorageController(context, sdkInstance)
            // This stamp is what the open check measures the 30 minutes from, so the gap counts
            // from the last close, not from the session start. An instance without a stored
            // session is skipped.
            repository.getSession()?.let { repository.storeSession(it.copy(lastInteractionTime = now)) }
            InAppManager.syncData(context, sdkInstance)
        }
        // These run once after the loop over instances, not once per instance.
        ModuleRegistry.onAppBackground(context)
        SyncHandler().onAppClose(context)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = InAppManager.onActivityCreated(activity)

    override fun onActivityResumed(activity: Activity) = InAppManager.onActivityResumed(activity)

    override fun onActivityPaused(activity: Activity) = InAppManager.onActivityPaused(activity)

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
