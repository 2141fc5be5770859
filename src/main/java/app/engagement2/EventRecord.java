/*
 * Room entity for the events table with one row per event name; timestamps holds a JSON array of
 * longs that EligibilityChecker.countInRange parses.
 */
package app.engagement2;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "events")
public class EventRecord {
    @NonNull
    @PrimaryKey
    public String eventName;

    @ColumnInfo(name = "count")
    public Integer count;
    @ColumnInfo(name = "first_used")
    public Long firstUsed;
    @ColumnInfo (name = "last_used")
    public Long lastUsed;
    public String timestamps;
    public String properties;
}
