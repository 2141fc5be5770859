/*
 * Holds two key names for sync type and trigger point, one tag string, and SYNC_DELAY, a long
 * constant of 1200.
 */
package app.sync2;

import annotation.NonNull;

public final class SyncTagKeys {

    @NonNull
    public static final String SYNC_TYPE_KEY = "sync_type";

    @NonNull
    public static final String TRIGGER_POINT_KEY = "trigger_point";

    public final static long SYNC_DELAY = 1200L;

    @NonNull
    public final static String TAG_APP_CLOSE_SYNC = "TAG_APP_CLOSE_SYNC";
}
