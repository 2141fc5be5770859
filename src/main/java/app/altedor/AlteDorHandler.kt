package app.altedor

import android.content.Context
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import constants.DbAdapter

/**
 * The trigger evaluator module as the SDK core sees it.
 */
internal interface AlteDorHandler {
    val moduleInfo: List<ModuleInfo>

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}
