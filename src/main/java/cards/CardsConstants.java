package cards;

import org.jetbrains.annotations.NotNull;

/**
 * All values are compile-time constants and get inlined into callers, so changing one requires
 * recompiling them.
 */
public final class CardsConstants {

    /**
     * Embeds the SDK version, so with version 3.1.3 the prefix is "CardsCore_3.1.3_" and every tag
     * changes with a release.
     */
    @NotNull
    public static final String LOG_TAG_PREFIX = "CardsCore_" + SdkConfig.SDK_VERSION + "_";

    // Tag of the cards sync task
    @NotNull
    public static final String SYNC_TASK_TAG = "CARDS_SYNC_TASK";

    // Tag of the deleted cards sync task
    @NotNull
    public static final String SYNC_DELETED_CARDS_TASK_TAG = "CARDS_SYNC_DELETED_CARDS_TASK";

    // Tag of the stats sync task
    @NotNull
    public static final String SYNC_STATS_TASK_TAG = "CARDS_SYNC_STATS_TASK";

    // Tag of the campaign state update task
    @NotNull
    public static final String UPDATE_CAMPAIGN_STATE_TASK_TAG = "CARDS_UPDATE_CAMPAIGN_STATE_TASK";

    // Tag of the delivery task
    @NotNull
    public static final String DELIVERY_TASK_TAG = "CARD_DELIVERY_TASK";

    // Tag of the shown task
    @NotNull
    public static final String SHOWN_TASK_TAG = "CARDS_SHOWN_TASK";

    /*
    * Keys for the card category and the widget id
    * */
    @NotNull
    public static final String CARD_CATEGORY_KEY = "moe_card_category";
    @NotNull
    public static final String WIDGET_ID_KEY = "moe_widget_id";
    @NotNull
    public static final String ALL_CATEGORIES = "All";

    // Tag of the fetch job
    @NotNull
    public static final String FETCH_JOB_TAG = "CARDS_FETCH_JOB";

    @NotNull
    public static final String REQUEST_ID_KEY = "request_id";

    @NotNull
    public static final String UNIQUE_ID_KEY = "unique_id";

    @NotNull
    public static final String DATA_KEY = "data";
}
