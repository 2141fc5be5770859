/*
 * Gathers the R ids of the SDK's configuration resources into static nested holders, one per
 * resource type: bool, integer, string, drawable, color and array. A reader can reach each setting
 * through a fixed field of its type's holder. The outer class is final and only groups these
 * holders.
 */
package core;

import com.example.sbi_capital_securities.R;

/**
 * Resource ids of the SDK settings that app.config.ConfigLoader reads, grouped by resource type.
 * Each slot's resource carries the slot's own name (res/values/sdk_config_slots.xml).
 */
public final class ResourceIds {
    /**
     * Ids of bool resources. Each one is read as an on/off switch of the configuration.
     */
    public static final class BooleanResourceIds {
        /**
         * These fields are static but not final, so code can replace an id at run time. Each field
         * starts as the R value assigned when the class is initialized.
         */
        public static int enabled = R.bool.enabled;
        public static int toggleFlag = R.bool.toggleFlag;
        public static int syncEnabled = R.bool.syncEnabled;
        public static int syncBackground = R.bool.syncBackground;
        public static int coreEnabled = R.bool.coreEnabled;
        public static int backgroundSyncFlag = R.bool.backgroundSyncFlag;
        public static int privacyFlag = R.bool.privacyFlag;
        public static int displayFlagA = R.bool.displayFlagA;
        public static int displayFlagB = R.bool.displayFlagB;
        public static int displayFlagC = R.bool.displayFlagC;
        public static int displayFlagD = R.bool.displayFlagD;
        public static int sessionEnabled = R.bool.sessionEnabled;
        public static int authEnabled = R.bool.authEnabled;
        public static int dataSecurityEnabled = R.bool.dataSecurityEnabled;
        public static int debugFlag = R.bool.debugFlag;
        public static int retryEnabled = R.bool.retryEnabled;
        public static int tagListEnabled = R.bool.tagListEnabled;
        public static int featureSetEnabled = R.bool.featureSetEnabled;
        public static int optionalFlag = R.bool.optionalFlag;
        public static int extendedFlagA = R.bool.extendedFlagA;
        public static int extendedFlagB = R.bool.extendedFlagB;
    }

    /**
     * Ids of integer resources. Each one is read as a whole number.
     */
    public static final class IntegerResourceIds {
        public static int dataCenterRes = R.integer.dataCenterRes;
        public static int retryCountRes = R.integer.retryCountRes;
        public static int retryIntervalRes = R.integer.retryIntervalRes;
        public static int syncIntervalRes = R.integer.syncIntervalRes;
    }

    /**
     * Ids of string resources. An empty string is still a valid value for such a resource, so a
     * reader has to decide what an empty value means.
     */
    public static final class StringResourceIds {
        public static int workspaceIdRes = R.string.workspaceIdRes;
        public static int environmentDefaultRes = R.string.environmentDefaultRes;
        public static int dateFormatRes = R.string.dateFormatRes;
        public static int debugKeyRes = R.string.debugKeyRes;
        public static int releaseKeyRes = R.string.releaseKeyRes;
        public static int labelRes = R.string.labelRes;
        public static int segmentTypeRes = R.string.segmentTypeRes;
    }

    /**
     * Ids of drawable resources. Only the id is kept here, and any image is loaded later from it.
     */
    public static final class DrawableResourceIds {
        public static int iconPrimaryRes = R.drawable.iconPrimaryRes;
        public static int iconSecondaryRes = R.drawable.iconSecondaryRes;
        public static int logoPrimaryRes = R.drawable.logoPrimaryRes;
        public static int logoSecondaryRes = R.drawable.logoSecondaryRes;
    }

    /**
     * The single color resource id. Its holder keeps the same shape as the other resource types.
     */
    public static final class ColorResourceIds {
        public static int colorAccentRes = R.color.colorAccentRes;
    }

    /**
     * Ids of array resources, each of which holds a list of values rather than a single one.
     */
    public static final class CollectionResourceIds {
        public static int tagListRes = R.array.tagListRes;
        public static int featureSetRes = R.array.featureSetRes;
        public static int extendedListRes = R.array.extendedListRes;
    }
}
