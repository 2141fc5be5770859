/*
 * Holds the card table's name and creation SQL; the query column list comes from CardContract, not
 * from this class.
 */
package app.db.tables;

import app.cards.CardContract;
import org.jetbrains.annotations.NotNull;

/**
 * The cards module's stored cards. {@link #projection()} is in the order CardMarshallingHelper reads a row.
 */
public final class CardTable {

    @NotNull
    public static final String TABLE_NAME = "CARDS";

    /**
     * Column defaults make an inserted card unpinned, not deleted, marked new and at priority 0
     * unless the insert sets them.
     */
    @NotNull
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ( _id INTEGER PRIMARY KEY, card_id TEXT, category TEXT, campaign_state TEXT, visibility_status TEXT,"
            + " last_updated_time INTEGER, campaign_payload TEXT, is_pinned INTEGER DEFAULT 0, deletion_time INTEGER DEFAULT 0,"
            + " is_new_card INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0, priority INTEGER DEFAULT 0 ) ";

    @NotNull
    public static String[] projection() {
        return CardContract.getCardColumns();
    }
}
