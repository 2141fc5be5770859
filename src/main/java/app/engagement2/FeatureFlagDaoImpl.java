package app.engagement2;

import android.database.Cursor;

import l4.A0_2;
import l4.G0_2;
import l4.x0_2;

/**
 * Writes run between database.e() and database.k(). Q() is reached only when the body does not
 * throw.
 */
public final class FeatureFlagDaoImpl implements FeatureFlagDao {
  public final x0_2 database;

  public final l4.v_2<FeatureFlag> insertionAdapter;

  public final G0_2 updateAdapter;

  public FeatureFlagDaoImpl(x0_2 __db) {
    this.database = __db;
    this.insertionAdapter = new l4.v_2<FeatureFlag>(__db) {
      @Override
      public String e() {
        // The column order fixes bind positions 1 to 6 in i below.
        return "INSERT OR ABORT INTO `feature_flags`(`featureFlagId`,`key`,`inTargetGroup`,`experimentType`,`variantId`,`payload`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void i(final A4.i_2 statement,
          final FeatureFlag entity) {
        if (entity.featureFlagId == null) {
          statement.S3(1);
        } else {
          statement.p2(1, entity.featureFlagId);
        }
        if (entity.key == null) {
          statement.S3(2);
        } else {
          statement.p2(2, entity.key);
        }
        // The Boolean is stored as an integer: true as 1, false as 0, and null stays NULL. All
        // three states survive the round trip.
        final Integer _tmp;
        if (entity.inTargetGroup == null) {
          _tmp = null;
        } else {
          _tmp = entity.inTargetGroup ? 1 : 0;
        }
        if (_tmp == null) {
          statement.S3(3);
        } else {
          statement.a3(3, _tmp);
        }
        if (entity.experimentType == null) {
          statement.S3(4);
        } else {
          statement.p2(4, entity.experimentType);
        }
        if (entity.variantId == null) {
          statement.S3(5);
        } else {
          statement.p2(5, entity.variantId);
        }
        if (entity.payload == null) {
          statement.S3(6);
        } else {
          statement.p2(6, entity.payload);
        }
      }
    };
    this.updateAdapter = new G0_2(__db) {
      @Override
      public String e() {
        // featureFlagId is the last placeholder, so it is bound at position 6, after the five SET
        // values.
        return "UPDATE feature_flags SET `key` = ?, inTargetGroup = ?, experimentType = ?, variantId = ?, payload = ? WHERE featureFlagId = ?";
      }
    };
  }

  @Override
  public void insertAll(final FeatureFlag... featureFlag) {
    this.database.d();
    this.database.e();
    try {
      // With OR ABORT, a conflicting row fails the call and Q() is skipped.
      this.insertionAdapter.l(featureFlag);
      this.database.Q();
    } finally {
      this.database.k();
    }
  }

  @Override
  public void updateFeatureFlag(final String featureFlagId, final String key,
      final Boolean inTargetGroup, final String experimentType, final String variantId,
      final String payload) {
    this.database.d();
    final A4.i_2 _stmt = this.updateAdapter.b();
    if (key == null) {
      _stmt.S3(1);
    } else {
      _stmt.p2(1, key);
    }
    final Integer _tmp;
    if (inTargetGroup == null) {
      _tmp = null;
    } else {
      _tmp = inTargetGroup ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.S3(2);
    } else {
      _stmt.a3(2, _tmp);
    }
    if (experimentType == null) {
      _stmt.S3(3);
    } else {
      _stmt.p2(3, experimentType);
    }
    if (variantId == null) {
      _stmt.S3(4);
    } else {
      _stmt.p2(4, variantId);
    }
    if (payload == null) {
      _stmt.S3(5);
    } else {
      _stmt.p2(5, payload);
    }
    if (featureFlagId == null) {
      _stmt.S3(6);
    } else {
      _stmt.p2(6, featureFlagId);
    }
    this.database.e();
    try {
      _stmt.g0();
      this.database.Q();
    } finally {
      this.database.k();
      // The statement is handed back here whether or not g0 throws.
      this.updateAdapter.h(_stmt);
    }
  }

  @Override
  public FeatureFlag getFeatureFlag(final String featureFlagId) {
    final A0_2 _statement = A0_2.f("SELECT * FROM feature_flags where featureFlagId = ? LIMIT 1", 1);
    int _argIndex = 1;
    // A null id never matches under SQL equality, so the result is then null.
    if (featureFlagId == null) {
      _statement.S3(_argIndex);
    } else {
      _statement.p2(_argIndex, featureFlagId);
    }
    this.database.d();
    final Cursor _cursor = p4.b_2.e(database, _statement, false);
    try {
      final int _cursorIndexOfFeatureFlagId = p4.a_2.e(_cursor, "featureFlagId");
      final int _cursorIndexOfKey = p4.a_2.e(_cursor, "key");
      final int _cursorIndexOfInTargetGroup = p4.a_2.e(_cursor, "inTargetGroup");
      final int _cursorIndexOfExperimentType = p4.a_2.e(_cursor, "experimentType");
      final int _cursorIndexOfVariantId = p4.a_2.e(_cursor, "variantId");
      final int _cursorIndexOfPayload = p4.a_2.e(_cursor, "payload");
      final FeatureFlag _result;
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
        // Any nonzero stored value reads back as true. For example, 1 gives true and 0 gives
        // false.
        _result.inTargetGroup = _tmp == null ? null : _tmp != 0;
        _result.experimentType = _cursor.getString(_cursorIndexOfExperimentType);
        _result.variantId = _cursor.getString(_cursorIndexOfVariantId);
        _result.payload = _cursor.getString(_cursorIndexOfPayload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are freed even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
