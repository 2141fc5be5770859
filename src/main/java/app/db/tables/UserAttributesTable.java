/*
 * Names the user attributes table and gives its creation SQL and its column list in table order.
 */
package app.db.tables;

import org.jetbrains.annotations.NotNull;

public final class UserAttributesTable {

    @NotNull
    public static final String TABLE_NAME = "USERATTRIBUTES";

    @NotNull
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, attribute_name TEXT, attribute_value TEXT ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NotNull
    public static final String[] COLUMNS = {"_id", "attribute_name", "attribute_value"};

    /**
     * Hands out the shared COLUMNS array itself rather than a copy.
     */
    @NotNull
    public static String[] getColumns() {
        return COLUMNS;
    }

}
