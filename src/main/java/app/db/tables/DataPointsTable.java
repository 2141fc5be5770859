/*
 * Names the data points table, gives its creation SQL and lists its three columns in table order.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class DataPointsTable {

    @NotNull
    public static final String TABLE_NAME = "DATAPOINTS";

    /**
     * IF NOT EXISTS makes this a no-op when the table already exists.
     */
    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, gtime INTEGER, details TEXT ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NotNull
    public static final String[] COLUMNS = {"_id", "gtime", "details"};

    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
