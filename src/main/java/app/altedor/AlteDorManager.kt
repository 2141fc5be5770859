/*
 * Loads the optional AlteDor handler by reflection on first use and forwards module info and
 * database migration to it, doing nothing when the module cannot be created. The handler is built
 * once through a lazy delegate, so a failed load stays null for the life of the process.
 */
package app.altedor

import android.content.Context
import app.log.Logger
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import app.trigger.AlteDorModule
import constants.DbAdapter

internal object AlteDorManager {
    private const val tag = "Core_AlteDorManager"
    private val lazyHandler = lazy { loadHandler() }

    private fun loadHandler(): AlteDorHandler? {
        return try {
            // Any Throwable, including a missing class or a failed cast, ends in null instead of a
            // crash.
            AlteDorModule::class.java.newInstance() as AlteDorHandler
        } catch (notFeatureException: Throwable) {
            Logger.print(3) { "$tag loadHandler() : AlteDor module not integrated" }
            null
        }
    }

    fun getHandler(): AlteDorHandler? {
        return lazyHandler.value
    }

    fun getModuleInfo(): List<ModuleInfo> {
        return getHandler()?.moduleInfo ?: emptyList()
    }

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        encryptedSdkInstance.logger.log { "$tag onDatabaseMigration() : " }
        getHandler()?.onDatabaseMigration(
            context,
            unencryptedSdkInstance,
            encryptedSdkInstance,
            unencryptedDbAdapter,
            encryptedDbAdapter
        )
    }
}
