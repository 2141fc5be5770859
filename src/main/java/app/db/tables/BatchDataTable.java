/*
 * Names the batch data table and gives its creation SQL and column list in matching order.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class BatchDataTable {

    @NotNull
    public static final String TABLE_NAME = "BATCH_DATA";

    /**
     * retry_count defaults to 0, so a batch inserted without that column starts with zero retries.
     */
    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, batch_data TEXT, retry_count INTEGER DEFAULT 0, retry_reason TEXT ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NotNull
    public static final String[] COLUMNS = {"_id", "batch_data", "retry_count", "retry_reason"};

    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
