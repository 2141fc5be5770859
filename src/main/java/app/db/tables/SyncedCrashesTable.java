/*
 * Defines the SQLite schema for synced crashes, storing a text trace and an integer synced time.
 * It also gives the projection array and column positions.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class SyncedCrashesTable {

    @NotNull
    public static final String TABLE_NAME = "SYNCED_CRASHES";
    @NotNull
    public final static String COLUMN_TRACE = "trace";

    @NotNull
    public final static String COLUMN_SYNCED_TIME = "synced_time";

    /**
     * Positions count _id as 0 in COLUMNS, so trace is 1 and synced_time 2. Adding a column before
     * either of them would shift these values.
     */
    public final static int TRACE_COLUMN_INDEX = 1;

    public final static int SYNCED_TIME_COLUMN_INDEX = 2;

    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, " + COLUMN_TRACE + " TEXT, " + COLUMN_SYNCED_TIME + " INTEGER  ) ";

    @NotNull
    public static final String[] COLUMNS = {"_id", COLUMN_TRACE , COLUMN_SYNCED_TIME};


    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
