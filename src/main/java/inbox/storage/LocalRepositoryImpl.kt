/*
 * Implements the inbox repository over a MESSAGES table. Message objects are converted to entities
 * for insertion, and rows are read back into messages through the marshalling helper. Flag updates
 * and single deletions go straight to the adapter, keyed by the _id column. Except for insertion,
 * each method catches Throwable, logs it with the tag prefix and returns a fallback where it has a
 * result: -1 for updates and deletes, 0 for the unclicked count and an empty list for fetches.
 * Cursors are closed in finally blocks after their rows have been copied out.
 */
package inbox.storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.db.tables.MessagesTable
import app.sdk.SdkInstance
import core.device.MetaDataProvider
import database.DataAccessor
import database.QueryParams
import database.WhereClause
import model.InboxMessage

internal class LocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : InboxRepository {

    private val tag = "InboxCore_4.1.0_LocalRepositoryImpl"

    private val marshallingHelper = MarshallingHelper(context, sdkInstance)

    /**
     * Converts the message with messageToEntity and returns whatever the insert call yields;
     * exceptions here are not caught.
     */
    override fun insertMessage(inboxMessage: InboxMessage): Long {
        return MetaDataProvider.insertInboxEntity(
            context,
            sdkInstance,
            marshallingHelper.messageToEntity(inboxMessage)
        )
    }

    /**
     * Matches by message id only; the adapter's result is returned, or -1 if anything is thrown.
     */
    override fun deleteMessage(message: InboxMessage): Int {
        try {
            return dataAccessor.dbAdapter.delete(
                "MESSAGES",
                WhereClause(
                    "_id = ? ",
                    arrayOf(message.id.toString())
                )
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.printLog(1, throwable, message = { "$tag deleteMessage() : " })
        }
        return -1
    }

    /**
     * Counts rows whose msgclicked column equals "0" by taking the cursor's row count. Only one
     * column is projected because no values are read.
     */
    override fun getUnClickedMessageCount(): Long {
        var count = 0L
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "MESSAGES",
                QueryParams(
                    arrayOf("msgclicked"),
                    WhereClause(
                        "msgclicked = ? ",
                        arrayOf("0")
                    )
                )
            )
            // A null cursor leaves the count at 0, as does a failure before this point.
            cursor?.let {
                count = it.count.toLong()
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.printLog(1, throwable, message = { "$tag getUnClickedMessageCount() : " })
        } finally {
            cursor?.close()
        }
        return count
    }

    override fun markMessageClicked(message: InboxMessage): Int {
        return markMessageClickedById(message.id)
    }

    /**
     * Sets msgclicked to 1 only on the row with this _id; repeating the call on a clicked row
     * writes the same value again.
     */
    override fun markMessageClickedById(id: Long): Int {
        try {
            val contentValues = ContentValues()
            contentValues.put("msgclicked", 1)
            return dataAccessor.dbAdapter.update(
                "MESSAGES",
                contentValues,
                WhereClause(
                    "_id = ? ",
                    arrayOf(id.toString())
                )
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.printLog(
                1, throwable,
                message = {
                    "$tag markMessageClickedById() : "
                }
            )
        }
        return -1
    }

    /**
     * A null where clause removes every row; failures are logged and otherwise ignored.
     */
    override fun deleteAllMessages() {
        try {
            dataAccessor.dbAdapter.delete(
                "MESSAGES",
                null
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.printLog(1, throwable, message = { "$tag deleteAllMessages() : " })
        }
    }

    /**
     * Rows come back sorted by gtime in descending order.
     */
    override fun fetchAllMessages(): List<InboxMessage> {
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "MESSAGES",
                QueryParams(
                    MessagesTable.columns,
                    null,
                    orderBy = "gtime DESC"
                )
            )
            // moveToFirst both rejects an empty result and positions the cursor on the first row,
            // which cursorToMessages needs because it reads before advancing.
            if (cursor != null && cursor.moveToFirst()) {
                return marshallingHelper.cursorToMessages(cursor)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.printLog(1, throwable, message = { "$tag fetchAllMessages() : " })
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Works like fetchAllMessages but keeps only rows whose msg_tag equals msgTag exactly; no
     * match gives an empty list.
     */
    override fun fetchMessagesByTag(msgTag: String): List<InboxMessage> {
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "MESSAGES",
                QueryParams(
                    MessagesTable.columns,
                    WhereClause("msg_tag = ? ", arrayOf(msgTag)),
                    orderBy = "gtime DESC"
                )
            )
            if (cursor != null && cursor.moveToFirst()) {
                return marshallingHelper.cursorToMessages(cursor)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.printLog(1, throwable, message = { "$tag fetchMessagesByTag() : " })
        } finally {
            cursor?.close()
        }
        return emptyList()
    }
}
