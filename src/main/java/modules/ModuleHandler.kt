package modules

import android.content.Context
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import constants.DbAdapter

/**
 * An SDK module the core tells of an instance's data being cleared and of the move of its
 * database to an encrypted one.
 */
interface ModuleHandler {
    val moduleInfo: List<ModuleInfo>

    fun clearData(context: Context, sdkInstance: SdkInstance)

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}
