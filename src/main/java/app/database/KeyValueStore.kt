/*
 * Stores values as text under string keys in the KEY_VALUE_STORE table through a DbAdapter, using
 * EntityMapper to convert rows and to encrypt or decrypt the value column. putValue is an upsert:
 * it looks the key up with getKeyValue, then either updates that row or inserts a new one. Read
 * and write failures are logged and swallowed, so callers get null or no effect instead of an
 * exception.
 */
package app.database

import android.content.Context
import android.database.Cursor
import app.db.entities.KeyValueEntity
import database.QueryParams
import database.WhereClause
import app.db.tables.KeyValueStoreTable
import app.device.TimeUtils
import app.sdk.SdkInstance
import constants.DbAdapter

internal class KeyValueStore(
    context: Context,
    private val dbAdapter: DbAdapter,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_KeyValueStore"

    private val mapper = EntityMapper(context, sdkInstance)

    fun removeKey(key: String) {
        dbAdapter.delete(
            "KEY_VALUE_STORE",
            WhereClause("key = ?", arrayOf(key))
        )
    }

    /**
     * With no where clause the delete removes every row in the table.
     */
    fun clearAll() {
        dbAdapter.delete("KEY_VALUE_STORE")
    }

    fun getKeyValue(key: String): KeyValueEntity? {
        var cursor: Cursor? = null
        try {
            val selectionArgs = arrayOf(key)
            cursor = dbAdapter.query(
                "KEY_VALUE_STORE",
                QueryParams(
                    KeyValueStoreTable.getColumns(),
                    WhereClause("key = ? ", selectionArgs)
                )
            )
            // Only the first matching row is mapped; a missing key or a null cursor falls through
            // to return null.
            if (cursor != null && cursor.moveToFirst()) {
                return mapper.readKeyValue(cursor)
            }
        } catch (t: Throwable) {
            // Lookup errors also end in null, which putValue treats as a missing key and answers
            // with an insert.
            sdkInstance.logger.log(1, t) { "$tag get() : " }
        } finally {
            cursor?.close()
        }

        return null
    }

    fun putValue(key: String, value: Any) {
        try {
            val storeData = getKeyValue(key)
            // The existing row id is reused, so keyValueToValues writes the same _id back. The
            // value is stored through toString, so 5 is kept as "5", and the timestamp is set to
            // the current time.
            if (storeData != null) {
                this.updateEntity(
                    KeyValueEntity(
                        storeData.id,
                        key,
                        value.toString(),
                        TimeUtils.getCurrentTimeMillis()
                    )
                )
            } else {
                insertValue(key, value)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag put() : " }
        }
    }

    private fun updateEntity(entity: KeyValueEntity) {
        try {
            val values = mapper.keyValueToValues(entity)
            val whereArgs = arrayOf(entity.key)
            dbAdapter.update(
                "KEY_VALUE_STORE",
                values,
                WhereClause("key = ? ", whereArgs)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag update() : " }
        }
    }

    private fun insertValue(key: String, value: Any) {
        try {
            val entity = KeyValueEntity(-1, key, value.toString(), TimeUtils.getCurrentTimeMillis())
            val values = mapper.keyValueToValues(entity)
            dbAdapter.insert("KEY_VALUE_STORE", values)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag insert() : " }
        }
    }
}
