/*
 * Implements WidgetDao directly against Room's runtime classes. The constructor prepares an
 * insertion adapter and a reusable DELETE statement tied to one RoomDatabase; writes run inside a
 * database transaction, while reads acquire a pooled query, map cursor columns into WidgetData
 * objects and release the cursor and query in finally blocks. Each method first asserts it is not
 * inside a suspending transaction.
 */
package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class WidgetDaoImpl implements WidgetDao {
    /**
     * The database that every statement and transaction in this class runs against.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<WidgetData> __insertionAdapterOfWidgetData;

    public final SharedSQLiteStatement __preparedStmtOfClearAll;

    public WidgetDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // Binds each entity into the INSERT in the column order clientElementId, widgetData,
        // lastUpdated; null fields become SQL NULL instead of failing the bind.
        this.__insertionAdapterOfWidgetData = new EntityInsertionAdapter<WidgetData>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a conflicting row raise an exception rather than replace or skip
                // it.
                return "INSERT OR ABORT INTO `widget_data`(`clientElementId`,`widgetData`,`lastUpdated`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final WidgetData entity) {
                if (entity.clientElementId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.clientElementId);
                }
                if (entity.widgetData == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.widgetData);
                }
                if (entity.lastUpdated == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.lastUpdated);
                }
            }
        };
        // Compiled once and reused across clearAll calls through acquire and release.
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM widget_data";
                return _query;
            }
        };
    }

    @Override
    public void insertWidgets(final WidgetData... widgetDatum) {
        __db.assertNotSuspendingTransaction();
        // All rows of one call go in a single transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written in this call.
        __db.beginTransaction();
        try {
            __insertionAdapterOfWidgetData.insert(widgetDatum);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction inside finally, so the shared statement is handed
            // back even when the delete throws.
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public List<WidgetData> listWidgets() {
        final String _sql = "SELECT * FROM widget_data GROUP BY clientElementId";
        // The second argument is the number of bind parameters, zero here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are resolved by name once, before the loop, and throw if a column is
            // absent.
            final int _cursorIndexOfClientElementId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientElementId");
            final int _cursorIndexOfWidgetData = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetData");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
            // Sized from the cursor's row count to avoid regrowth.
            final List<WidgetData> _result = new ArrayList<WidgetData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WidgetData _item;
                _item = new WidgetData();
                _item.clientElementId = _cursor.getString(_cursorIndexOfClientElementId);
                _item.widgetData = _cursor.getString(_cursorIndexOfWidgetData);
                // isNull is checked first so a stored NULL stays null instead of being read as a
                // number.
                if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
                    _item.lastUpdated = null;
                } else {
                    _item.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public WidgetData findWidgetData(final String clientElementId) {
        final String _sql = "SELECT * FROM widget_data where clientElementId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id is bound as SQL NULL; since "= NULL" matches no row in SQL, the method then
        // returns null.
        if (clientElementId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, clientElementId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfClientElementId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientElementId");
            final int _cursorIndexOfWidgetData = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetData");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
            final WidgetData _result;
            // Only the first row is read; no row gives null.
            if (_cursor.moveToFirst()) {
                _result = new WidgetData();
                _result.clientElementId = _cursor.getString(_cursorIndexOfClientElementId);
                _result.widgetData = _cursor.getString(_cursorIndexOfWidgetData);
                if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
                    _result.lastUpdated = null;
                } else {
                    _result.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
