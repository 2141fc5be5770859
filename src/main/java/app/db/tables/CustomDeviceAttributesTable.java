/*
 * Names the custom device attributes table and gives its creation SQL and column list, whose order
 * matches the CREATE statement.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class CustomDeviceAttributesTable {

    @NotNull
    public static final String TABLE_NAME = "CUSTOM_DEVICE_ATTRIBUTES";

    /**
     * sync_status has no default, so a row inserted without it holds NULL there.
     */
    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, name TEXT, value TEXT, tracked_time INTEGER, datatype TEXT, sync_status INTEGER ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NotNull
    public static final String[] COLUMNS = {"_id", "name", "value", "tracked_time", "datatype", "sync_status"};

    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
