package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import l4.A0_2;
import l4.G0_2;
import l4.x0_2;

/**
 * Data access for the events table. Every write runs between database.e() and database.k(), and
 * Q() is reached only if the body did not throw.
 */
public final class EventDaoImpl implements EventDao {
  public final x0_2 database;

  public final l4.v_2<EventRecord> insertionAdapter;

  public final G0_2 updateAdapter;

  public EventDaoImpl(x0_2 __db) {
    this.database = __db;
    this.insertionAdapter = new l4.v_2<EventRecord>(__db) {
      @Override
      public String e() {
        // The column order here fixes bind positions 1 to 6 in i below. Reordering one without the
        // other stores values in the wrong columns.
        return "INSERT OR ABORT INTO `events`(`eventName`,`count`,`first_used`,`last_used`,`timestamps`,`properties`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void i(final A4.i_2 statement,
          final EventRecord entity) {
        // Each nullable field goes to S3 instead of p2 or a3, so a null entity field becomes SQL
        // NULL.
        if (entity.eventName == null) {
          statement.S3(1);
        } else {
          statement.p2(1, entity.eventName);
        }
        if (entity.count == null) {
          statement.S3(2);
        } else {
          statement.a3(2, entity.count);
        }
        if (entity.firstUsed == null) {
          statement.S3(3);
        } else {
          statement.a3(3, entity.firstUsed);
        }
        if (entity.lastUsed == null) {
          statement.S3(4);
        } else {
          statement.a3(4, entity.lastUsed);
        }
        if (entity.timestamps == null) {
          statement.S3(5);
        } else {
          statement.p2(5, entity.timestamps);
        }
        if (entity.properties == null) {
          statement.S3(6);
        } else {
          statement.p2(6, entity.properties);
        }
      }
    };
    this.updateAdapter = new G0_2(__db) {
      @Override
      public String e() {
        // The WHERE value is the last placeholder, so updateEvent binds eventName at position 5,
        // after the four SET values.
        return "UPDATE events SET count = ?, last_used = ?, timestamps = ?, properties = ? WHERE eventName = ?";
      }
    };
  }

  @Override
  public void insertEvents(final EventRecord... events) {
    this.database.d();
    this.database.e();
    try {
      // With OR ABORT, a constraint conflict on any record fails the call, so Q() is skipped.
      this.insertionAdapter.l(events);
      this.database.Q();
    } finally {
      this.database.k();
    }
  }

  @Override
  public void updateEvent(final String eventName, final Integer count, final Long lastUsed,
      final String timestamps, final String properties) {
    this.database.d();
    final A4.i_2 _stmt = this.updateAdapter.b();
    if (count == null) {
      _stmt.S3(1);
    } else {
      _stmt.a3(1, count);
    }
    if (lastUsed == null) {
      _stmt.S3(2);
    } else {
      _stmt.a3(2, lastUsed);
    }
    if (timestamps == null) {
      _stmt.S3(3);
    } else {
      _stmt.p2(3, timestamps);
    }
    if (properties == null) {
      _stmt.S3(4);
    } else {
      _stmt.p2(4, properties);
    }
    if (eventName == null) {
      _stmt.S3(5);
    } else {
      _stmt.p2(5, eventName);
    }
    this.database.e();
    try {
      _stmt.g0();
      this.database.Q();
    } finally {
      this.database.k();
      // The statement is handed back in the finally block, so this runs whether or not g0 throws.
      this.updateAdapter.h(_stmt);
    }
  }

  @Override
  public EventRecord findEventByName(final String eventName) {
    final A0_2 _statement = A0_2.f("SELECT * FROM events where eventName = ? LIMIT 1", 1);
    int _argIndex = 1;
    // A null name is bound as NULL. Since "eventName = NULL" never matches in SQL, the result is
    // then null.
    if (eventName == null) {
      _statement.S3(_argIndex);
    } else {
      _statement.p2(_argIndex, eventName);
    }
    this.database.d();
    final Cursor _cursor = p4.b_2.e(database, _statement, false);
    try {
      final int _cursorIndexOfEventName = p4.a_2.e(_cursor, "eventName");
      final int _cursorIndexOfCount = p4.a_2.e(_cursor, "count");
      final int _cursorIndexOfFirstUsed = p4.a_2.e(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = p4.a_2.e(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = p4.a_2.e(_cursor, "timestamps");
      final int _cursorIndexOfProperties = p4.a_2.e(_cursor, "properties");
      final EventRecord _result;
      // LIMIT 1 means at most one row. No row yields null rather than an empty record.
      if (_cursor.moveToFirst()) {
        _result = new EventRecord();
        _result.eventName = _cursor.getString(_cursorIndexOfEventName);
        // count, firstUsed and lastUsed are boxed, so isNull is checked first. Otherwise getInt or
        // getLong would read a NULL column as a number.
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
      // The cursor is closed and the statement released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventRecord> findEventsByNames(final List<String> eventNames) {
    final StringBuilder _stringBuilder = p4.f_2.d();
    _stringBuilder.append("SELECT * FROM events where eventName IN (");
    // There is one placeholder per list element. For example, three names give three arguments
    // bound at positions 1, 2 and 3, in list order.
    final int _inputSize = eventNames.size();
    p4.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final A0_2 _statement = A0_2.f(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : eventNames) {
      if (_item == null) {
        _statement.S3(_argIndex);
      } else {
        _statement.p2(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.d();
    final Cursor _cursor = p4.b_2.e(database, _statement, false);
    try {
      final int _cursorIndexOfEventName = p4.a_2.e(_cursor, "eventName");
      final int _cursorIndexOfCount = p4.a_2.e(_cursor, "count");
      final int _cursorIndexOfFirstUsed = p4.a_2.e(_cursor, "first_used");
      final int _cursorIndexOfLastUsed = p4.a_2.e(_cursor, "last_used");
      final int _cursorIndexOfTimestamps = p4.a_2.e(_cursor, "timestamps");
      final int _cursorIndexOfProperties = p4.a_2.e(_cursor, "properties");
      // There is no ORDER BY, so rows need not follow the order of eventNames. Names with no row
      // are simply absent from the list.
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
