/*
 * Connects the inbox module to the SDK's module handling. It reports the module name and version,
 * deletes the stored inbox messages when asked, and passes a storage migration on to
 * DbMigrationHelper.
 */
package inbox.core

import android.content.Context
import constants.DbAdapter
import modules.ModuleHandler
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import inbox.storage.DbMigrationHelper

class InboxHandlerImpl : ModuleHandler {

    private val tag = "InboxCore_4.1.0_InboxHandlerImpl"

    override val moduleInfo: List<ModuleInfo>
        get() = listOf(ModuleInfo("inbox-core", "4.1.0"))

    override fun clearData(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log {
                "$tag clearData() : "
            }
            // The call goes through InboxInstanceProvider, so the messages cleared are those in
            // the repository tied to this instance's storage.
            InboxInstanceProvider.getInstance(context, sdkInstance).deleteAllMessages()
        } catch (e: Throwable) {
            // Any failure is logged and not rethrown to the caller.
            sdkInstance.logger.log(1, e) {
                "$tag clearData() : "
            }
        }
    }

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {

        // A new helper is built for each migration, and its failures are not caught here.
        DbMigrationHelper(
            context = context,
            unencryptedSdkInstance = unencryptedSdkInstance,
            encryptedSdkInstance = encryptedSdkInstance,
            unencryptedDbAdapter = unencryptedDbAdapter,
            encryptedDbAdapter = encryptedDbAdapter
        ).migrate()
    }
}
