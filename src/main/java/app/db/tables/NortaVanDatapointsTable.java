/*
 * Defines the SQLite schema for a datapoints table with an integer gtime column and text details
 * and campaign_id columns. It also gives the projection array and column positions.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class NortaVanDatapointsTable {

    @NotNull
    public static final String TABLE_NAME = "TEST_INAPP_DATAPOINTS";
    @NotNull
    public final static String COLUMN_CAMPAIGN_ID = "campaign_id";

    @NotNull
    public final static String COLUMN_DETAILS = "details";

    /**
     * Indexes follow COLUMNS (_id 0, gtime 1, details 2, campaign_id 3), which is why campaign id
     * is 3 and details is 2. gtime has no name constant, so its literal must match in both the SQL
     * and COLUMNS.
     */
    public final static int CAMPAIGN_ID_COLUMN_INDEX = 3;

    public final static int DETAILS_COLUMN_INDEX = 2;

    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( _id INTEGER PRIMARY KEY, gtime INTEGER, "+ COLUMN_DETAILS +" TEXT, " + COLUMN_CAMPAIGN_ID+" TEXT ) ";

    @NotNull
    public static final String[] COLUMNS = {"_id", "gtime", COLUMN_DETAILS, COLUMN_CAMPAIGN_ID};

    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
