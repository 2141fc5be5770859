/*
 * Room entity for one row of feature_flags, keyed by a non-null featureFlagId; inTargetGroup is
 * stored as 1, 0 or NULL.
 */
package app.engagement2;

import androidx.room.PrimaryKey;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "feature_flags")
public class FeatureFlag {

    @PrimaryKey
    @NonNull
    public String featureFlagId;

    public String key;

    public Boolean inTargetGroup;

    public String experimentType;

    public String variantId;

    public String payload;
}
