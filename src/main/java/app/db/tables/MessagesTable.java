package app.db.tables;

import org.jetbrains.annotations.NotNull;

/**
 * The inbox's copies of push campaigns. {@link #columns} is in the order the inbox reads a row.
 */
public final class MessagesTable {

    @NotNull
    public static final String TABLE_NAME = "MESSAGES";

    @NotNull
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ( _id INTEGER PRIMARY KEY, gtime INTEGER, msg TEXT, msgclicked INTEGER DEFAULT 0, msgttl INTEGER,"
            + " msg_tag TEXT, campaign_id TEXT ) ";

    @NotNull
    public static final String[] columns = {"_id", "gtime", "msg", "msgclicked", "msgttl", "msg_tag", "campaign_id"};
}
