/*
 * Gathers the relative endpoint paths, the test and live environment labels, and the request
 * parameter and header names for the in-app campaign, stats, test-event and template calls.
 */
package app.inapp2;

import annotation.NonNull;

public final class InAppConstants {

    // PATHS
    @NonNull
    public static final String CAMPAIGN_PATH = "v3/campaigns/inapp/";

    @NonNull
    public static final String TEST_EVENTS_PATH = "test/events";

    /**
     * TEST_ENV and LIVE_ENV match the first segment of TEST_EVENTS_PATH and of both stats paths.
     */
    @NonNull
    public static final String TEST_ENV = "test";

    @NonNull
    public static final String LIVE_ENV = "live";

    @NonNull
    public static final String LIVE_STATS_PATH = "live/stats";

    /**
     * Version-two counterpart of LIVE_STATS_PATH; the v2 segment sits after the live prefix, not
     * before it.
     */
    @NonNull
    public static final String LIVE_STATS_V2_PATH = "live/v2/stats";

    @NonNull
    public static final String TEMPLATES_PATH = "templates";

    // REQUEST PARAMETERS AND HEADERS
    @NonNull
    public static final String SDK_VERSION_KEY = "sdk_ver";

    @NonNull
    public static final String OS_KEY = "os";

    @NonNull
    public static final String OS_TYPE_KEY = "moe_os_type";

    @NonNull
    public static final String UNIQUE_ID_KEY = "unique_id";

    @NonNull
    public static final String BATCH_ID_HEADER = "MOE-INAPP-BATCH-ID";

    @NonNull
    public static final String DEVICE_TYPE_KEY = "device_type";

    @NonNull
    public static final String INAPP_VERSION_KEY = "inapp_ver";

    @NonNull
    public static final String PUSH_OPT_IN_STATUS_KEY = "push_opt_in_status";
}
