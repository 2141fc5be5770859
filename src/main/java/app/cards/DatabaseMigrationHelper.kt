/*
 * Copies every card row from the unencrypted database into the encrypted one. The two marshallers
 * differ only in the SdkInstance given to the decrypt and encrypt helpers. Each row is read with
 * the unencrypted instance and inserted with the encrypted instance, one row at a time.
 */
package app.cards

import android.content.Context
import android.database.Cursor
import app.db.tables.CardTable
import database.QueryParams
import app.sdk.SdkInstance
import constants.DbAdapter

internal class DatabaseMigrationHelper(
    private val context: Context,
    private val unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {
    private val logTag = "CardsCore_3.1.3_DatabaseMigrationHelper"
    fun migrateCardTable2() {
        val unencryptedCardMarshaller = CardMarshallingHelper(context, unencryptedSdkInstance)
        val encryptedCardMarshaller = CardMarshallingHelper(context, encryptedSdkInstance)
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log {
                "$logTag migrateCardTable() : will migrate data"
            }
            cursor = unencryptedDbAdapter.query(
                "CARDS",
                QueryParams(CardTable.projection(), null)
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Stops at the first row that cannot be read.
                    val cardEntity = unencryptedCardMarshaller.cardFromCursor(cursor) ?: return
                    encryptedDbAdapter.insert(
                        "CARDS",
                        encryptedCardMarshaller.cardToContentValues(cardEntity)
                    )
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.log {
                "$logTag migrateCardTable() : migration completed"
            }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) {
                "$logTag migrateCardTable() : "
            }
        } finally {
            cursor?.close()
        }
    }
}
