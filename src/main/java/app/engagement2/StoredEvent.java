package app.engagement2;

import androidx.room.PrimaryKey;
import androidx.room.Entity;
import androidx.room.ColumnInfo;

@Entity(tableName = "stored_events")
public class StoredEvent {
    @ColumnInfo(name = "eventName")
    public String eventName;
    @ColumnInfo(name = "eventProperties")
    public String eventProperties;
    /**
     * A new event leaves eventId at 0, which the insert writes as NULL through nullif(?, 0).
     */
    @PrimaryKey(autoGenerate = true)
    public int eventId;
    @ColumnInfo(name = "timestamp")
    public Long timestamp;
}
