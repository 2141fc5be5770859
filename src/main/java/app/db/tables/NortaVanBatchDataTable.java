/*
 * Defines the SQLite schema for a table with text batch_data and bid columns. It also gives the
 * projection array and each column's position within it.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class NortaVanBatchDataTable {

    @NotNull
    public static final String TABLE_NAME = "TEST_INAPP_BATCH_DATA";
    @NotNull
    public final static String COLUMN_BATCH_DATA = "batch_data";

    @NotNull
    public final static String COLUMN_BID = "bid";

    public final static int BATCH_DATA_COLUMN_INDEX = 1;

    public final static int BID_COLUMN_INDEX = 2;

    /**
     * Because of IF NOT EXISTS, running this again leaves an existing table and its rows
     * unchanged. In SQLite, _id INTEGER PRIMARY KEY aliases the rowid, which is assigned
     * automatically when an insert omits it.
     */
    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( _id INTEGER PRIMARY KEY, "+ COLUMN_BATCH_DATA +" TEXT, " + COLUMN_BID+" TEXT ) ";

    @NotNull
    public static final String[] COLUMNS = {"_id", COLUMN_BATCH_DATA, COLUMN_BID};


    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
