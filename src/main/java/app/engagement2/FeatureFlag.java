package app.engagement2;

import l4.P_2;

import m.O_2;

@l4.t_2(tableName = "feature_flags")
public class FeatureFlag {

    @P_2
    @O_2
    public String featureFlagId;

    public String key;

    /**
     * Stored as 1 or 0; null is kept as a NULL column.
     */
    public Boolean inTargetGroup;

    public String experimentType;

    public String variantId;

    public String payload;
}
