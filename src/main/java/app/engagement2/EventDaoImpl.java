/*
 * Maps rows of the events table to EventRecord objects and back through Room's SQLite helpers.
 * Inserts go through insertionAdapter, which binds each record's six fields in column order.
 * Updates reuse one pooled statement from updateAdapter. Reads bind the name parameters, walk the
 * Cursor and copy columns into new records. Each public method calls
 * assertNotSuspendingTransaction first, and every statement or query it acquires is released in a
 * finally block. An update rewrites count, last_used, timestamps and properties but leaves
 * first_used as it was inserted.
 */
package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

/**
 * Data access for the events table. Every write runs between database.beginTransaction() and database.endTransaction(), and
 * setTransactionSuccessful() is reached only if the body did not throw.
 */
public final class EventDaoImpl implements EventDao {
  public final RoomDatabase database;

  /**
   * Built once in the constructor and reused for every insert; it holds the INSERT text and the
   * bind step for one record.
   */
  public final EntityInsertionAdapter<EventRecord> insertionAdapter;

  /**
   * Holds the update SQL; acquire() hands out its statement and release() must follow, as
   * updateEvent does in its finally block.
   */
  public final SharedSQLiteStatement updateAdapter;

  public EventDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<EventRecord>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions 1 to 6 follow this column list, so bind below must use the same
        // order.
        return "INSERT OR ABORT INTO `events`(`eventName`,`count`,`first_used`,`last_used`,`timestamps`,`properties`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final EventRecord entity) {
        // Each nullable field is checked first because bindString and bindLong take non-null
        // values; a null field becomes SQL NULL in its column.
        if (entity.eventName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.eventName);
        }
        if (entity.count == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.count);
        }
        if (entity.firstUsed == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.firstUsed);
        }
        if (entity.lastUsed == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.lastUsed);
        }
        if (entity.timestamps == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.timestamps);
        }
        if (entity.properties == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.properties);
        }
      }
    };
    this.updateAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 4 are the new values and 5 is the name in the WHERE clause, which is why
        // updateEvent binds eventName last. A name bound as NULL matches no row, since NULL = NULL
        // is not true in SQL.
        return "UPDATE events SET count = ?, last_used = ?, timestamps = ?, properties = ? WHERE eventName = ?";
      }
    };
  }

  @Override
  public void insertEvents(final EventRecord... events) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // With OR ABORT, a constraint conflict on any record fails the call, so setTransactionSuccessful() is skipped.
      this.insertionAdapter.insert(events);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateEvent(final String eventName, final Integer count, final Long lastUsed,
      final String timestamps, final String properties) {
    this.database.assertNotSuspendingTransaction();
    // All five parameters are bound before the transaction opens; only the execute step runs
    // inside it.
    final SupportSQLiteStatement _stmt = this.updateAdapter.acquire();
    if (count == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, count);
    }
    if (lastUsed == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, lastUsed);
    }
    if (timestamps == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, timestamps);
    }
    if (properties == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, properties);
    }
    if (eventName == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, eventName);
    }
    this.database.beginTransaction();
    try {
      // A name with no matching row changes nothing and raises no error; the changed-row count
      // returned here is dropped.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Release comes after endTransaction and sits in finally, so the pooled statement goes back
      // even when executeUpdateDelete throws.
      this.updateAdapter.release(_stmt);
    }
  }

  @Override
  public EventRecord findEventByName(final String eventName) {
    // LIMIT 1 reads at most one row even if several rows share a name; the second argument is the
    // number of bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events where eventName = ? LIMIT 1", 1);
    int _argIndex = 1;
    if (eventName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventName);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading, and getColumnIndexOrThrow
      // fails if the result lacks one of these columns.
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfFirstUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
      final EventRecord _result;
      // With no row the method returns null rather than an empty record, which EventUpdateTask
      // uses to choose between insert and update.
      if (_cursor.moveToFirst()) {
        _result = new EventRecord();
        _result.eventName = _cursor.getString(_cursorIndexOfEventName);
        // Integer and Long columns are checked with isNull because getInt and getLong would turn a
        // SQL NULL into 0; string columns need no check since getString returns null for NULL.
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _result.count = null;
        } else {
          _result.count = _cursor.getInt(_cursorIndexOfCount);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUsed)) {
          _result.firstUsed = null;
        } else {
          _result.firstUsed = _cursor.getLong(_cursorIndexOfFirstUsed);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _result.lastUsed = null;
        } else {
          _result.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        _result.timestamps = _cursor.getString(_cursorIndexOfTimestamps);
        _result.properties = _cursor.getString(_cursorIndexOfProperties);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventRecord> findEventsByNames(final List<String> eventNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM events where eventName IN (");
    final int _inputSize = eventNames.size();
    // One ? placeholder is appended per list element, so three names give IN (?,?,?) and the query
    // is acquired with 3 bind arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Arguments are bound in list order starting at 1 to match the placeholders; a null element is
    // bound as NULL and matches no row.
    for (String _item : eventNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfFirstUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
      // The list is sized from the cursor's row count. Rows come back in SQLite's order, not the
      // order of eventNames, and a name with no row is simply absent.
      final List<EventRecord> _result = new ArrayList<EventRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventRecord _item_1;
        _item_1 = new EventRecord();
        _item_1.eventName = _cursor.getString(_cursorIndexOfEventName);
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _item_1.count = null;
        } else {
          _item_1.count = _cursor.getInt(_cursorIndexOfCount);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUsed)) {
          _item_1.firstUsed = null;
        } else {
          _item_1.firstUsed = _cursor.getLong(_cursorIndexOfFirstUsed);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _item_1.lastUsed = null;
        } else {
          _item_1.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        _item_1.timestamps = _cursor.getString(_cursorIndexOfTimestamps);
        _item_1.properties = _cursor.getString(_cursorIndexOfProperties);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
