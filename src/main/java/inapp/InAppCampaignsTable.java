package inapp;

import androidx.annotation.NonNull;

/**
 * The stored in-app campaigns of an instance, one row per campaign of the last meta sync.
 */
public final class InAppCampaignsTable {

    @NonNull
    public static final String TABLE_NAME = "INAPP_CAMPAIGNS";

    @NonNull
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ( _id INTEGER PRIMARY KEY, campaign_id TEXT, type TEXT, status TEXT, template_type TEXT, state TEXT,"
            + " priority INTEGER, last_updated_time INTEGER, deletion_time INTEGER, last_received_time INTEGER,"
            + " campaign_meta TEXT ) ";

    /**
     * Readers address the columns by these positions.
     */
    @NonNull
    public static final String[] COLUMNS = {"_id", "campaign_id", "type", "status", "template_type", "state",
            "priority", "last_updated_time", "deletion_time", "last_received_time", "campaign_meta"};

    private InAppCampaignsTable() {}
}
