/*
 * Names the attribute cache table and gives its creation SQL and column list, with _id as integer
 * primary key.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class AttributeCacheTable {

    @NotNull
    public static final String TABLE_NAME = "ATTRIBUTE_CACHE";

    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, name TEXT, value TEXT, last_tracked_time INTEGER, datatype TEXT, attribute_level TEXT ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NotNull
    public static final String[] COLUMNS = {"_id", "name", "value", "last_tracked_time", "datatype", "attribute_level"};

    /**
     * Returns the shared array itself, so a caller writing into it changes the positions every
     * reader uses.
     */
    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
