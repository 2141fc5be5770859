/*
 * Defines the SQLite schema for repost campaigns: a text campaign id, a text payload and an
 * integer expiry time. It also holds the projection array that the index constants point into.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class PushRepostCampaignsTable {

    @NotNull
    public static final String TABLE_NAME = "PUSH_REPOST_CAMPAIGNS";
    @NotNull
    public static final String COLUMN_CAMPAIGN_PAYLOAD = "campaign_payload";
    @NotNull
    public final static String COLUMN_EXPIRY_TIME = "expiry_time";

    @NotNull
    public static final String COLUMN_CAMPAIGN_ID = "campaign_id";

    /**
     * These indexes follow COLUMNS with _id at 0, so campaign_id is 1, campaign_payload 2 and
     * expiry_time 3.
     */
    public final static int CAMPAIGN_ID_COLUMN_INDEX = 1;
    public final static int CAMPAIGN_PAYLOAD_COLUMN_INDEX = 2;
    public final static int EXPIRY_TIME_COLUMN_INDEX = 3;

    @NotNull
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ( _id INTEGER PRIMARY KEY, " + COLUMN_CAMPAIGN_ID + " TEXT, " + COLUMN_CAMPAIGN_PAYLOAD + " TEXT, " + COLUMN_EXPIRY_TIME + " INTEGER );";

    @NotNull
    public static final String[] COLUMNS = {"_id", COLUMN_CAMPAIGN_ID, COLUMN_CAMPAIGN_PAYLOAD , COLUMN_EXPIRY_TIME};

    /**
     * Returns the shared COLUMNS array itself, not a copy, so any change a caller makes to it is
     * seen by every later caller.
     */
    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
