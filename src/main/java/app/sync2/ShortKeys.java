/*
 * Holds four short, underscore-separated key strings and a count of them.
 */
package app.sync2;

import annotation.NonNull;

public final class ShortKeys {

    @NonNull
    public final static String SHORT_TRIGGER_POINT = "t_p";

    @NonNull
    public final static String SHORT_RETRY_COUNT = "r_c";

    @NonNull
    public final static String SHORT_RETRY_REASON = "r_r";

    @NonNull
    public final static String SHORT_L_B = "l_b";

    /**
     * Counts the four string constants above by hand, so it must be raised for each new key.
     */
    public final static int SHORT_KEY_COUNT = 4;
}
