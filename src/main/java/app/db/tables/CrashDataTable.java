/*
 * Names the crash data table and gives its creation SQL and the column list in that order.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class CrashDataTable {

    @NotNull
    public static final String TABLE_NAME = "CRASH_DATA";

    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, trace TEXT, crash_time INTEGER, crash_id TEXT ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NotNull
    public static final String[] COLUMNS = {"_id", "trace", "crash_time", "crash_id"};

    /**
     * Returns the shared array, not a copy, so writing into it changes it for every reader.
     */
    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
