/*
 * Forwards database lifecycle calls (clearing data, configuring, initialising, foreground setup
 * and migration between unencrypted and encrypted stores) to an optional DatabasePlugin found by
 * reflection. The plugin is loaded once, when the object is first used. If loading fails, handler
 * stays null, isAvailable returns false, getModuleInfo returns an empty list and every other call
 * does nothing.
 */
package app.database2

import android.content.Context
import app.log.Logger
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import constants.DbAdapter
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object RttManager {
    private const val TAG = "Core_RttManager"

    /**
     * Null when loading failed. It is only assigned inside loadHandler.
     */
    private var handler: DatabasePlugin? = null

    /**
     * Runs once, on first access to the object, so no caller has to load the plugin itself.
     */
    init {
        loadHandler()
    }

    fun isAvailable() = handler != null

    fun getModuleInfo(): List<ModuleInfo> = handler?.getModuleInfo() ?: emptyList()

    @WorkerThread
    fun clearData(context: Context, sdkInstance: SdkInstance) {
        handler?.clearData(context, sdkInstance)
    }

    fun sync(context: Context, sdkInstance: SdkInstance) {
        handler?.configure(context, sdkInstance)
    }

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        handler?.initialise(context, sdkInstance)
    }

    fun setupOnAppForeground(context: Context) {
        handler?.setupOnAppForeground(context)
    }

    fun migrateDatabase(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter,
    ) {
        handler?.onDatabaseMigration(
            context,
            unencryptedSdkInstance,
            encryptedSdkInstance,
            unencryptedDbAdapter,
            encryptedDbAdapter,
        )
    }

    // The RTT module is optional; its handler is loaded reflectively when present.
    private fun loadHandler() {
        // Any Throwable is caught and leaves handler null: a missing class, a failing constructor,
        // or an instance that is not a DatabasePlugin.
        try {
            handler = Class.forName("com.moengage.rtt.internal.RttHandleImpl").newInstance() as DatabasePlugin
        } catch (e: Throwable) {
            Logger.print(3) { "$TAG loadHandler() : Rtt module not found" }
        }
    }
}
