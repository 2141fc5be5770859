/*
 * Copies every stored inbox row from one database adapter into another. Rows are read from the
 * source MESSAGES table and decoded into entities by a helper bound to the source SDK instance.
 * Each entity is then turned into content values with the destination instance and inserted.
 * Migration is a single pass with no return value, and failures are only logged.
 */
package inbox.storage

import android.content.Context
import android.database.Cursor
import app.db.tables.MessagesTable
import app.sdk.SdkInstance
import constants.DbAdapter
import core.device.MetaDataProvider
import database.QueryParams

internal class DbMigrationHelper(
    private val context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {
    private val tag = "InboxCore_4.1.0_DatabaseMigrationHelper"

    /**
     * This helper decodes rows read from the unencrypted adapter, so each payload is handled with
     * the source instance.
     */
    private val unencryptedMarshallingHelper = MarshallingHelper(context, unencryptedSdkInstance)
    private val encryptedMarshallingHelper = MarshallingHelper(context, encryptedSdkInstance)

    // Copies every message from the unencrypted database into the encrypted one.
    fun migrate() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.printLog {
                "$tag migrate() : will migrate data"
            }
            // A null where clause selects every row, in whatever order the adapter returns them.
            cursor = unencryptedDbAdapter.query(
                "MESSAGES",
                QueryParams(
                    MessagesTable.columns,
                    null
                )
            )

            // A null or empty cursor inserts nothing, yet the completion message is still logged.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows that fail to decode come back as null and are skipped, so the
                    // destination can end up with fewer rows than the source.
                    val inboxEntity = unencryptedMarshallingHelper.cursorToInboxEntity(cursor)
                    inboxEntity?.let {
                        encryptedSdkInstance.logger.printLog {
                            "$tag migrate() : will insert $inboxEntity"
                        }
                        encryptedDbAdapter.insert(
                            "MESSAGES",
                            MetaDataProvider.toContentValues(context, encryptedSdkInstance, inboxEntity)
                        )
                    }
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.printLog {
                "$tag migrate() : migration completed"
            }
        } catch (throwable: Throwable) {
            // Any throwable ends the loop early and is not rethrown; rows already inserted stay in
            // the destination.
            encryptedSdkInstance.logger.printLog(1, throwable, message = { tag + " migrate() : " })
        } finally {
            // Closed on every path, including after a failure part way through.
            cursor?.close()
        }
    }
}
