/*
 * Holds a single long marker value, -1, named UNSET.
 */
package sentinels;

public final class LongSentinels {
    /**
     * Negative, so it never equals any zero or positive long.
     */
    public static final long UNSET = -1L;
}
