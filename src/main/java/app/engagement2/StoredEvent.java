package app.engagement2;

import l4.P_2;

@l4.t_2(tableName = "stored_events")
public class StoredEvent {
    @l4.i_2(name = "eventName")
    public String eventName;
    @l4.i_2(name = "eventProperties")
    public String eventProperties;
    /**
     * A new event leaves eventId at 0, which the insert writes as NULL through nullif(?, 0).
     */
    @P_2(autoGenerate = true)
    public int eventId;
    @l4.i_2(name = "timestamp")
    public Long timestamp;
}
