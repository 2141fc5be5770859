/*
 * Implements InitDataDao over the init_data table, which this code treats as holding one cached
 * row. Writes go through a prepared insert adapter and a shared delete statement, each wrapped in
 * its own transaction, and reads map only the first row. InitData fields map to columns by
 * position: rowId to id, data to initData, createdAt to lastInitTime and updatedAt to ttl.
 */
package app.engagement2;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

public final class InitDataDao_Impl implements InitDataDao {
    /**
     * A compiled DELETE that is reused across deleteAll calls; acquire() hands it out and
     * release() returns it.
     */
    public final SharedSQLiteStatement clearStatement;
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;

    public InitDataDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<InitData>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, InitData initData) {
                // Binding 0 here becomes NULL through nullif in the insert SQL, so SQLite assigns
                // a fresh id; any other value is inserted as given.
                statement.bindLong(1, initData.rowId);
                String str = initData.data;
                if (str == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, str);
                }
                Long l = initData.createdAt;
                if (l == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, l.longValue());
                }
                Long l2 = initData.updatedAt;
                if (l2 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, l2.longValue());
                }
            }

            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a duplicate id throw, and the surrounding transaction then
                // rolls back.
                return "INSERT OR ABORT INTO `init_data`(`id`,`initData`,`lastInitTime`,`ttl`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM init_data";
            }
        };
    }

    @Override
    public void insertAll(InitData... items) {
        // The whole batch goes in one transaction: if any row fails, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public InitData getInitData() {
        // Takes no bind arguments; LIMIT 1 reads at most one row, and an empty table yields null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM init_data LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indexes are looked up by name first, and a missing column throws instead of
            // reading the wrong field.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int initDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "initData");
            int lastInitTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lastInitTime");
            int ttlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ttl");
            InitData initData = null;
            if (cursor.moveToFirst()) {
                InitData row = new InitData();
                row.rowId = cursor.getInt(idColumn);
                row.data = cursor.getString(initDataColumn);
                // The isNull check keeps SQL NULL as a null Long instead of turning it into 0.
                row.createdAt = cursor.isNull(lastInitTimeColumn) ? null : Long.valueOf(cursor.getLong(lastInitTimeColumn));
                row.updatedAt = cursor.isNull(ttlColumn) ? null : Long.valueOf(cursor.getLong(ttlColumn));
                initData = row;
            }
            return initData;
        } finally {
            // Closing the cursor and releasing the pooled query run even when mapping throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Acquired before the transaction begins; the DELETE removes every row, so a following
        // insertAll leaves only the new rows.
        SupportSQLiteStatement statement = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Runs in finally after endTransaction(), so it runs on failure as well as on success.
            this.clearStatement.release(statement);
        }
    }
}
