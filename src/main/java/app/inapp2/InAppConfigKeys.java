/*
 * Holds the config field names for the minimum gap between in-apps, the sync interval and a
 * description, plus two fixed error texts whose embedded newline splits each message over two
 * lines.
 */
package app.inapp2;

import annotation.NonNull;

public final class InAppConfigKeys {

    @NonNull
    public static final String MIN_DELAY_BETWEEN_INAPPS_KEY = "min_delay_btw_inapps";

    @NonNull
    public static final String SYNC_INTERVAL_KEY = "sync_interval";

    @NonNull
    public static final String NO_INTERNET_MESSAGE = "No Internet Connection.\n Please connect to internet and try again.";

    @NonNull
    public static final String SERVER_UNREACHABLE_MESSAGE = "Could not reach MoEngage Server.\n Please try again or contact MoEngage Support.";

    @NonNull
    public static final String DESCRIPTION_KEY = "description";

}
