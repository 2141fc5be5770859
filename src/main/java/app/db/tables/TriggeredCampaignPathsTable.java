/*
 * Defines the SQLite schema for triggered campaign paths. Each row stores a campaign id, a module,
 * a trigger path, timing fields, a job id and the last primary event. It also holds a projection
 * array that fixes the positions given by the *_COLUMN_INDEX constants. The column order in the
 * CREATE statement differs from the order in COLUMNS, so every index refers to COLUMNS.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class TriggeredCampaignPathsTable {

    @NotNull
    public static final String TABLE_NAME = "TRIGGERED_CAMPAIGN_PATHS";
    @NotNull
    public final static String COLUMN_CAMPAIGN_ID = "campaign_id";
    @NotNull
    public final static String COLUMN_MODULE = "module";
    @NotNull
    public final static String COLUMN_TRIGGER_CAMPAIGN_PATH = "trigger_campaign_path";
    @NotNull
    public final static String COLUMN_PRIMARY_EVENT_TIME = "primary_event_time";
    @NotNull
    public final static String COLUMN_CAMPAIGN_EXPIRY_TIME = "campaign_expiry_time";
    @NotNull
    public final static String COLUMN_TIME_FOR_SECONDARY_EVENT = "time_for_secondary_event";
    @NotNull
    public final static String COLUMN_JOB_ID = "job_id";
    @NotNull
    public final static String COLUMN_LAST_PRIMARY_EVENT = "last_primary_event";

    /**
     * Positions count _id as 0 in COLUMNS. For example, campaign_id is 1 and
     * time_for_secondary_event is 6.
     */
    public final static int CAMPAIGN_ID_COLUMN_INDEX = 1;
    public final static int MODULE_COLUMN_INDEX = 2;
    public final static int TRIGGER_CAMPAIGN_PATH_COLUMN_INDEX = 3;
    public final static int PRIMARY_EVENT_TIME_COLUMN_INDEX = 4;
    public final static int CAMPAIGN_EXPIRY_TIME_COLUMN_INDEX = 5;
    public final static int TIME_FOR_SECONDARY_EVENT_COLUMN_INDEX = 6;
    /**
     * The value 8 matches COLUMNS, where last_primary_event sits at 7, before job_id. In the
     * CREATE statement, job_id comes first. No index constant is given for position 7.
     */
    public final static int JOB_ID_COLUMN_INDEX = 8;

    /**
     * An insert that omits primary_event_time, time_for_secondary_event or job_id gets -1 in that
     * column. campaign_expiry_time has no default, so omitting it stores NULL.
     */
    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( _id INTEGER PRIMARY KEY, "+ COLUMN_CAMPAIGN_ID +" TEXT, " + COLUMN_MODULE+" TEXT, " + COLUMN_TRIGGER_CAMPAIGN_PATH+" TEXT, " + COLUMN_PRIMARY_EVENT_TIME+" INTEGER DEFAULT -1, " + COLUMN_CAMPAIGN_EXPIRY_TIME+" INTEGER, " + COLUMN_TIME_FOR_SECONDARY_EVENT+" INTEGER DEFAULT -1, " + COLUMN_JOB_ID+" INTEGER DEFAULT -1, " + COLUMN_LAST_PRIMARY_EVENT+" TEXT  ) ";

    @NotNull
    public static final String[] COLUMNS = {"_id", COLUMN_CAMPAIGN_ID, COLUMN_MODULE, COLUMN_TRIGGER_CAMPAIGN_PATH, COLUMN_PRIMARY_EVENT_TIME, COLUMN_CAMPAIGN_EXPIRY_TIME, COLUMN_TIME_FOR_SECONDARY_EVENT, COLUMN_LAST_PRIMARY_EVENT, COLUMN_JOB_ID};


    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
