/*
 * Wraps an SQLiteOpenHelper so callers work with table names, QueryParams and WhereClause objects.
 * Queries use the readable database; inserts, updates and deletes use the writable one.
 */
package constants

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import database.QueryParams
import database.WhereClause

/**
 * Reads and writes one instance's database; selection values are always bound as arguments.
 */
class DbAdapter(private val databaseHelper: SQLiteOpenHelper) {

    /**
     * A limit of -1 is passed as null, meaning no limit; any other value, such as 20, becomes the
     * string "20". Group-by and having are always null.
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? =
        databaseHelper.readableDatabase.query(
            tableName,
            queryParams.columns,
            queryParams.whereClause?.whereClause,
            queryParams.whereClause?.whereArgs,
            null,
            null,
            queryParams.orderBy,
            if (queryParams.limit != -1) queryParams.limit.toString() else null
        )

    fun insert(tableName: String, contentValues: ContentValues): Long =
        databaseHelper.writableDatabase.insert(tableName, null, contentValues)

    /**
     * Inserts all rows in one transaction; returns -1 when one fails and nothing is kept.
     */
    fun bulkInsert(tableName: String, contentValues: List<ContentValues>): Long {
        val database = databaseHelper.writableDatabase
        database.beginTransaction()
        try {
            for (values in contentValues) {
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back the rows already inserted.
                if (database.insert(tableName, null, values) == -1L) return -1
            }
            database.setTransactionSuccessful()
            // Returns the number of rows given, so 3 rows return 3. An empty list commits nothing
            // and returns 0.
            return contentValues.size.toLong()
        } finally {
            database.endTransaction()
        }
    }

    fun update(tableName: String, contentValues: ContentValues, whereClause: WhereClause?): Int =
        databaseHelper.writableDatabase.update(
            tableName, contentValues, whereClause?.whereClause, whereClause?.whereArgs
        )

    /**
     * With no where clause, every row of the table is deleted.
     */
    fun delete(tableName: String, whereClause: WhereClause? = null): Int =
        databaseHelper.writableDatabase.delete(tableName, whereClause?.whereClause, whereClause?.whereArgs)

    fun close() = databaseHelper.close()
}
