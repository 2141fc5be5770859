/*
 * Reads and writes FeatureFlag rows in the feature_flags table through Room helpers.
 * insertionAdapter binds all six fields of each flag in column order. updateAdapter supplies one
 * pooled UPDATE statement that updateFeatureFlag binds and executes. getFeatureFlag copies the
 * first matching row into a new FeatureFlag. The Boolean inTargetGroup travels as an integer: true
 * is written as 1, false as 0 and null as NULL, and on read any non-zero value becomes true.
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

/**
 * Writes run between database.beginTransaction() and database.endTransaction(). setTransactionSuccessful() is reached only when the body does not
 * throw.
 */
public final class FeatureFlagDaoImpl implements FeatureFlagDao {
  public final RoomDatabase database;

  /**
   * Created once in the constructor and reused for every insertAll call.
   */
  public final EntityInsertionAdapter<FeatureFlag> insertionAdapter;

  /**
   * acquire() and release() bracket each use of its statement; updateFeatureFlag releases it in
   * finally.
   */
  public final SharedSQLiteStatement updateAdapter;

  public FeatureFlagDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<FeatureFlag>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions 1 to 6 follow this column list, so bind must keep the same order.
        return "INSERT OR ABORT INTO `feature_flags`(`featureFlagId`,`key`,`inTargetGroup`,`experimentType`,`variantId`,`payload`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FeatureFlag entity) {
        if (entity.featureFlagId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.featureFlagId);
        }
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        // SQLite has no boolean type, so the Boolean becomes 1 or 0 first; a null Boolean stays
        // null and is bound as NULL.
        final Integer _tmp;
        if (entity.inTargetGroup == null) {
          _tmp = null;
        } else {
          _tmp = entity.inTargetGroup ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        if (entity.experimentType == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.experimentType);
        }
        if (entity.variantId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.variantId);
        }
        if (entity.payload == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.payload);
        }
      }
    };
    this.updateAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The five new values take positions 1 to 5 and the id in the WHERE clause takes 6, so
        // featureFlagId is bound last.
        return "UPDATE feature_flags SET `key` = ?, inTargetGroup = ?, experimentType = ?, variantId = ?, payload = ? WHERE featureFlagId = ?";
      }
    };
  }

  @Override
  public void insertAll(final FeatureFlag... featureFlag) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // With OR ABORT, a conflicting row fails the call and setTransactionSuccessful() is skipped.
      this.insertionAdapter.insert(featureFlag);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateFeatureFlag(final String featureFlagId, final String key,
      final Boolean inTargetGroup, final String experimentType, final String variantId,
      final String payload) {
    this.database.assertNotSuspendingTransaction();
    // Binding happens before the transaction begins; only executeUpdateDelete runs inside it.
    final SupportSQLiteStatement _stmt = this.updateAdapter.acquire();
    if (key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    final Integer _tmp;
    if (inTargetGroup == null) {
      _tmp = null;
    } else {
      _tmp = inTargetGroup ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindLong(2, _tmp);
    }
    if (experimentType == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, experimentType);
    }
    if (variantId == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, variantId);
    }
    if (payload == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, payload);
    }
    if (featureFlagId == null) {
      _stmt.bindNull(6);
    } else {
      _stmt.bindString(6, featureFlagId);
    }
    this.database.beginTransaction();
    try {
      // An id with no row updates nothing and raises no error; no row is inserted.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Release follows endTransaction in finally, so the shared statement returns even if
      // execution throws.
      this.updateAdapter.release(_stmt);
    }
  }

  @Override
  public FeatureFlag getFeatureFlag(final String featureFlagId) {
    // LIMIT 1 keeps at most one row; the second argument is the count of bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM feature_flags where featureFlagId = ? LIMIT 1", 1);
    int _argIndex = 1;
    if (featureFlagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, featureFlagId);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfFeatureFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureFlagId");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfInTargetGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "inTargetGroup");
      final int _cursorIndexOfExperimentType = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentType");
      final int _cursorIndexOfVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "variantId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final FeatureFlag _result;
      // No matching row yields null, not an empty FeatureFlag.
      if (_cursor.moveToFirst()) {
        _result = new FeatureFlag();
        _result.featureFlagId = _cursor.getString(_cursorIndexOfFeatureFlagId);
        _result.key = _cursor.getString(_cursorIndexOfKey);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInTargetGroup)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInTargetGroup);
        }
        // The integer is mapped back: NULL stays null, 0 becomes false, and any other value, such
        // as 1 or 2, becomes true.
        _result.inTargetGroup = _tmp == null ? null : _tmp != 0;
        _result.experimentType = _cursor.getString(_cursorIndexOfExperimentType);
        _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        _result.payload = _cursor.getString(_cursorIndexOfPayload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and query are released on both the return and the throw paths.
      _cursor.close();
      _statement.release();
    }
  }
}
