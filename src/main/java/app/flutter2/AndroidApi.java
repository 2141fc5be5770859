/*
 * Holds Android API level numbers as int constants in the nested VersionCodes class, each equal to
 * the number in its name, so code can compare against named values instead of bare literals.
 */
package app.flutter2;

import app.support.FallbackMarker;

public class AndroidApi {
    public static class VersionCodes {
        public static final int API_LEVEL_21 = 21;
        public static final int API_LEVEL_22 = 22;
        public static final int API_LEVEL_23 = 23;
        public static final int API_LEVEL_24 = 24;
    /**
     * Defined from API_LEVEL_24, so it always holds 24 and follows any change to that constant.
     */
    @FallbackMarker
        public static final int API_LEVEL_24_ALT = API_LEVEL_24;
        public static final int API_LEVEL_25 = 25;
        public static final int API_LEVEL_26 = 26;
        public static final int API_LEVEL_27 = 27;
        public static final int API_LEVEL_28 = 28;
        public static final int API_LEVEL_29 = 29;
        public static final int API_LEVEL_30 = 30;
        public static final int API_LEVEL_31 = 31;
        public static final int API_LEVEL_32 = 32;
        public static final int API_LEVEL_33 = 33;
        public static final int API_LEVEL_34 = 34;
        public static final int API_LEVEL_35 = 35;
        public static final int API_LEVEL_36 = 36;
    }
}
