/*
 * Registers the trigger evaluator as an AlteDorHandler: it reports one module descriptor and
 * passes database migration, with both unencrypted and encrypted instances and adapters, straight
 * to AlteDor2.migrateData in the same argument order.
 */
package app.trigger

import android.content.Context
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import app.altedor.AlteDorHandler
import constants.DbAdapter

internal class AlteDorModule : AlteDorHandler {
    override val moduleInfo: List<ModuleInfo>
        get() = listOf(
            ModuleInfo("trigger-evaluator", "2.1.1", true)
        )

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        AlteDor2.migrateData(
            context,
            unencryptedSdkInstance,
            encryptedSdkInstance,
            unencryptedDbAdapter,
            encryptedDbAdapter
        )
    }

}
