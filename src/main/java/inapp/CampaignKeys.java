/*
 * Fixed string key names kept as static non-null constants, so every caller shares one spelling
 * per key. Being compile-time constants, their values are inlined into callers at compile time, so
 * callers must be recompiled after a value changes. The first group uses camelCase values and the
 * rest use snake_case, so the exact spelling must match wherever the key is read or written.
 */
package inapp;

import androidx.annotation.NonNull;

public final class CampaignKeys {
    @NonNull
    public static final String POSITION = "position";
    @NonNull
    public static final String NAME = "name";
    @NonNull
    public static final String ATTRIBUTES = "attributes";
    @NonNull
    public static final String CURRENT_STATE = "currentState";
    @NonNull
    public static final String SCREEN_NAME = "screenName";
    @NonNull
    public static final String CONTEXT = "context";
    @NonNull
    public static final String TIMESTAMP = "timestamp";
    /**
     * From here on, values use lowercase words joined by underscores.
     */
    @NonNull
    public static final String IS_TEST_CAMPAIGN = "is_test_campaign";
    @NonNull
    public static final String CAMPAIGN_ID = "campaign_id";
    @NonNull
    public static final String CAMPAIGN_NAME = "campaign_name";
    @NonNull
    public static final String EXPIRY_TIME = "expiry_time";
    @NonNull
    public static final String UPDATED_TIME = "updated_time";
    @NonNull
    public static final String DISPLAY = "display";
    @NonNull
    public static final String TEMPLATE_TYPE = "template_type";
    @NonNull
    public static final String DELIVERY = "delivery";
    @NonNull
    public static final String TRIGGER = "trigger";
    @NonNull
    public static final String CAMPAIGN_CONTEXT = "campaign_context";
    @NonNull
    public static final String INAPP_TYPE = "inapp_type";
    @NonNull
    public static final String ORIENTATIONS = "orientations";
    @NonNull
    public static final String STATUS = "status";
    @NonNull
    public static final String RULES = "rules";
    @NonNull
    public static final String SCREEN_NAMES = "screen_names";
    @NonNull
    public static final String CONTEXTS = "contexts";
    /**
     * Holds the short value "cid", which differs from CAMPAIGN_ID's "campaign_id".
     */
    @NonNull
    public static final String CID = "cid";
    @NonNull
    public static final String PRIORITY = "priority";
    @NonNull
    public static final String FC_META = "fc_meta";
    @NonNull
    public static final String IGNORE_GLOBAL_DELAY = "ignore_global_delay";
    @NonNull
    public static final String COUNT = "count";
    @NonNull
    public static final String DELAY = "delay";

    @NonNull
    public static final String SHOW_COUNT = "show_count";
    @NonNull
    public static final String LAST_SHOW_TIME = "last_show_time";

    @NonNull
    public static final String IS_CLICKED = "is_clicked";

    @NonNull
    public static final String CAMPAIGN_SUB_TYPE = "campaign_sub_type";
    /**
     * Holds the same string "delay" as DELAY, so either gives an equal key; editing one does not
     * change the other.
     */
    @NonNull
    public static final String DELAY_ALIAS = "delay";


}
