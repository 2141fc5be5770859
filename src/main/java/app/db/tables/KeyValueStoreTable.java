/*
 * Holds the SQLite schema for a key/value table with text key and value columns and an integer
 * timestamp. It also holds the column projection, and the *_COLUMN_INDEX constants give positions
 * within that projection.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class KeyValueStoreTable {

    @NotNull
    public static final String TABLE_NAME = "KEY_VALUE_STORE";
    @NotNull
    public final static String COLUMN_KEY = "key";

    @NotNull
    public final static String COLUMN_VALUE = "value";

    @NotNull
    public final static String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Each index counts _id as 0 in COLUMNS, so key is 1, value 2 and timestamp 3. Reordering
     * COLUMNS means changing these constants too.
     */
    public final static int KEY_COLUMN_INDEX = 1;

    public final static int VALUE_COLUMN_INDEX = 2;

    public final static int TIMESTAMP_COLUMN_INDEX = 3;

    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, " + COLUMN_KEY + " TEXT, " + COLUMN_VALUE + " TEXT, " + COLUMN_TIMESTAMP + " INTEGER  ) ";

    @NotNull
    public static final String[] COLUMNS = {"_id", COLUMN_KEY , COLUMN_VALUE, COLUMN_TIMESTAMP};


    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
