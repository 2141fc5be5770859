/*
 * Holds two key strings, an int version number and five sync-type name strings.
 */
package app.sync2;

import annotation.NonNull;

public final class SyncKeys {

    @NonNull
    public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";

    @NonNull
    public static final String B_NUM = "b_num";

    public final static int SYNC_KEY_VERSION = 2;

    /**
     * Each sync-type string carries a SYNC_TYPE_ prefix that the constant names drop, so search by
     * value, not by name, when tracing one.
     */
    @NonNull
    public static final String PERIODIC_BACKGROUND_SYNC_TYPE = "SYNC_TYPE_PERIODIC_BACKGROUND_SYNC";

    @NonNull
    public static final String APP_BACKGROUND_SYNC_TYPE = "SYNC_TYPE_APP_BACKGROUND_SYNC";

    @NonNull
    public static final String BACKGROUND_MODE_PERIODIC_SYNC_TYPE = "SYNC_TYPE_BACKGROUND_MODE_PERIODIC_SYNC";

    @NonNull
    public static final String BACKGROUND_SYNC_RETRY_TYPE = "SYNC_TYPE_BACKGROUND_SYNC_RETRY";

    @NonNull
    public static final String APP_BACKGROUND_FALLBACK_SYNC_TYPE = "SYNC_TYPE_APP_BACKGROUND_FALLBACK_SYNC";
}
