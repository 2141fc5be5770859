package core.device

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.inapp3.InAppManager

/**
 * Hands the app's activity lifecycle to the SDK's modules.
 */
internal object ModuleLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    private var application: Application? = null

    /**
     * Registers once per application.
     */
    @Synchronized
    fun register(application: Application) {
        if (this.application === application) return
        application.registerActivityLifecycleCallbacks(this)
        this.application = application
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = InAppManager.onActivityCreated(activity)

    override fun onActivityStarted(activity: Activity) = InAppManager.onActivityStarted(activity)

    override fun onActivityResumed(activity: Activity) = InAppManager.onActivityResumed(activity)

    override fun onActivityPaused(activity: Activity) = InAppManager.onActivityPaused(activity)

    override fun onActivityStopped(activity: Activity) = InAppManager.onActivityStopped(activity)

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
