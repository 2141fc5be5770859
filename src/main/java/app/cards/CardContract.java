/*
 * Collects the SQL filter fragments, sort clause, preference key names, zero and false default
 * values and the column list used for card storage, all as shared static constants.
 */
package app.cards;

import nullness.NonNull;

public final class CardContract {
    @NonNull
    public static final String VISIBILITY_FILTER = "visibility_status = \"SHOW\" ";
    @NonNull
    public static final String NOT_DELETED_FILTER = "is_deleted = 0 ";
    /**
     * Joins the visibility and not-deleted filters with AND. The trailing space lets it be
     * concatenated directly with a following clause.
     */
    @NonNull
    public static final String VISIBLE_NOT_DELETED_FILTER = "visibility_status = \"SHOW\"  AND is_deleted = 0 ";
    /**
     * Sort clause that puts the most recently updated rows first.
     */
    @NonNull
    public static final String ORDER_BY_LAST_UPDATED = "last_updated_time DESC";
    @NonNull
    public static final String KEY_CARD_LAST_SYNC_TIME = "card_last_sync_time";
    @NonNull
    public static final String KEY_CARD_CATEGORIES = "card_categories";
    @NonNull
    public static final String KEY_CARD_SYNC_INTERVAL = "card_sync_interval";
    @NonNull
    public static final String KEY_CARD_DELETED_IDS = "card_deleted_ids";
    @NonNull
    public static final String KEY_CARD_STATS_LAST_SYNC_TIME = "card_stats_last_sync_time";
    @NonNull
    public static final String KEY_CARD_SHOW_ALL_TAB = "card_show_all_tab";
    @NonNull
    public static final String KEY_CARD_SHOWN_IDS = "card_shown_ids";
    @NonNull
    public static final String KEY_CARD_ACCESSIBILITY_DATA = "card_accessibility_data";

    /**
     * Zero and false fallback values for long, timestamp and flag settings.
     */
    public static final long DEFAULT_LONG_VALUE = 0L;
    public static final long DEFAULT_TIMESTAMP = 0L;
    public static final boolean DEFAULT_FLAG = false;

    /**
     * Twelve column names in a fixed order. Any code that reads columns by position depends on
     * this order.
     */
    @NonNull
    public static final String[] CARD_COLUMNS = new String[]{
            "_id",
            "card_id",
            "category",
            "campaign_state",
            "visibility_status",
            "last_updated_time",
            "campaign_payload",
            "is_pinned",
            "deletion_time",
            "is_new_card",
            "is_deleted",
            "priority"
    };

    /**
     * Returns the shared array itself rather than a copy, so any change a caller makes to an
     * element also changes CARD_COLUMNS.
     */
    public static final String[] getCardColumns() {
        return CARD_COLUMNS;
    }
}
