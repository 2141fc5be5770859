/*
 * Forwards activity lifecycle, push, SDK event, sync and database migration calls to an in-app
 * handler that is created by reflection once, when the object is first touched. Each call does
 * nothing when the handler failed to load. Push payloads and SDK actions are also gated by remote
 * config, so they reach the handler only when the module and the app are both enabled there.
 */
package app.inapp3

import android.app.Activity
import android.content.Context
import android.os.Bundle
import annotation.PublicApi
import app.log.Logger
import app.sdk.Event
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import com.moengage.inapp.internal.InAppHandlerImpl
import constants.DbAdapter

internal object InAppManager {

    private const val tag = "Core_InAppManager"

    private var handler: InAppHandler? = null

    /**
     * Runs once on first access of the object, so handler is fixed before any forwarding method
     * runs; nothing retries a failed load.
     */
    init {
        loadInAppHandler()
    }


    private fun loadInAppHandler() {
        try {
            // A missing class or a failed cast is caught below and leaves handler null.
            handler = InAppHandlerImpl::class.java.newInstance() as InAppHandler
        } catch (notFeatureException: Throwable) {
            Logger.print { "$tag loadInAppHandler() : InApp Module not present " }
        }
    }

    @PublicApi
    fun clearData(context: Context, sdkInstance: SdkInstance) {
        handler?.clearData(context, sdkInstance)
    }

    fun getModuleInfo(): List<ModuleInfo> {
        return handler?.getModuleInfo() ?: emptyList()
    }

    fun isHandlerLoaded() = handler != null

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        handler?.initialise(context, sdkInstance)
    }

    /**
     * True only if the handler loaded and remote config enables both the in-app module and the
     * app; for example, a loaded handler with isAppEnabled false gives false.
     */
    fun isInAppEnabled(sdkInstance: SdkInstance): Boolean {
        return handler != null && sdkInstance.remoteConfig.moduleStatus.isInAppEnabled &&
                sdkInstance.remoteConfig.isAppEnabled
    }

    fun onActivityCreated(activity: Activity) {
        handler?.onActivityCreated(activity)
    }

    fun onActivityStarted(activity: Activity) {
        handler?.onActivityStarted(activity)
    }

    fun onActivityStopped(activity: Activity) {
        handler?.onActivityStopped(activity)
    }

    fun onActivityResumed(activity: Activity) {
        handler?.onActivityResumed(activity)
    }

    fun onActivityPaused(activity: Activity) {
        handler?.onActivityPaused(activity)
    }

    fun setupOnAppForeground(context: Context) {
        handler?.setupOnAppForeground(context)
    }

    fun handlePushPayload(context: Context, pushPayload: Bundle, sdkInstance: SdkInstance) {
        // Returns before touching the handler when in-app is disabled, so the payload is dropped,
        // not queued.
        if (!isInAppEnabled(sdkInstance)) {
            return
        }
        handler?.handlePushPayload(context, sdkInstance, pushPayload)
    }

    fun handleSdkAction(context: Context, action: Event, sdkInstance: SdkInstance) {
        if (!isInAppEnabled(sdkInstance)) {
            return
        }
        handler?.handleSdkAction(context, sdkInstance, action)
    }

    @PublicApi
    fun syncAndResetData(context: Context, sdkInstance: SdkInstance) {
        handler?.syncAndResetData(context, sdkInstance)
    }

    @PublicApi
    fun syncData(context: Context, sdkInstance: SdkInstance) {
        handler?.syncData(context, sdkInstance)
    }

    fun migrateDatabase(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        handler?.onDatabaseMigration(
            context,
            unencryptedSdkInstance,
            encryptedSdkInstance,
            unencryptedDbAdapter,
            encryptedDbAdapter
        )
    }
}
