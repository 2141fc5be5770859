/*
 * Declares Room insert, update and lookup calls on feature_flags, each keyed by featureFlagId; the
 * lookup returns at most one flag.
 */
package app.engagement2;

import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface FeatureFlagDao {

  @Insert
  void insertAll(FeatureFlag... featureFlag);

  /**
   * key is quoted with backticks because KEY is an SQL keyword; this only changes an existing row.
   */
  @Query("UPDATE feature_flags SET `key` = :key, inTargetGroup = :inTargetGroup, experimentType = :experimentType, variantId = :variantId, payload = :payload WHERE featureFlagId = :featureFlagId")
  void updateFeatureFlag(String featureFlagId, String key, Boolean inTargetGroup, String experimentType, String variantId, String payload);

  @Query("SELECT * FROM feature_flags where featureFlagId = :featureFlagId LIMIT 1")
  FeatureFlag getFeatureFlag(String featureFlagId);
}
