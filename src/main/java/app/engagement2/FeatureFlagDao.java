package app.engagement2;

import l4.T_2;

@l4.k_2
public interface FeatureFlagDao {

  @l4.F_2
  void insertAll(FeatureFlag... featureFlag);

  /**
   * Every column is overwritten, so a null argument clears that column. An unknown featureFlagId
   * changes no row.
   */
  @T_2("UPDATE feature_flags SET `key` = :key, inTargetGroup = :inTargetGroup, experimentType = :experimentType, variantId = :variantId, payload = :payload WHERE featureFlagId = :featureFlagId")
  void updateFeatureFlag(String featureFlagId, String key, Boolean inTargetGroup, String experimentType, String variantId, String payload);

  @T_2("SELECT * FROM feature_flags where featureFlagId = :featureFlagId LIMIT 1")
  FeatureFlag getFeatureFlag(String featureFlagId);
}
