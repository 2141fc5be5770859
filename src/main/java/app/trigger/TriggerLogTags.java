/*
 * Holds the constant log tags for each trigger evaluation stage: module initialisation, campaign
 * path creation, event evaluation, campaign evaluation and deletion of expired campaign paths.
 */
package app.trigger;

import org.jetbrains.annotations.NotNull;

public final class TriggerLogTags {

    @NotNull
    public final static String INITIALISATION_TAG = "TAG_TRG_EVL_MODULE_INITIALISATION";

    @NotNull
    public final static String CAMPAIGN_PATH_CREATION_TAG = "TAG_TRG_EVL_CAMPAIGN_PATH_CREATION";

    @NotNull
    public final static String EVENT_EVALUATION_TAG = "TAG_TRG_EVL_EVENT_EVALUATION";

    @NotNull
    public final static String CAMPAIGN_EVALUATION_TAG = "TAG_TRG_EVL_CAMPAIGN_EVALUATION";

    @NotNull
    public final static String DELETE_EXPIRED_CAMPAIGN_PATH_TAG = "TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH";
}
