/*
 * Collects the JSON field names for in-app event payloads: event name and time, contexts, screen
 * name, attributes, campaign context, stats and campaigns, user-session attributes and test data.
 */
package app.inapp2;

import annotation.NonNull;

public final class EventKeys {

    @NonNull
    public static final String NAME_KEY = "name";

    @NonNull
    public static final String TIME_KEY = "time";

    @NonNull
    public static final String CONTEXTS_KEY = "contexts";

    @NonNull
    public static final String SCREEN_NAME_KEY = "screen_name";

    @NonNull
    public static final String ATTRIBUTES_KEY = "attributes";

    @NonNull
    public static final String CAMPAIGN_CONTEXT_KEY = "campaign_context";

    @NonNull
    public static final String STATS_KEY = "stats";

    @NonNull
    public static final String CAMPAIGNS_KEY = "campaigns";

    /**
     * Same literal as ViewConstants.CAMPAIGN_ID, so both constants name one field.
     */
    @NonNull
    public static final String CAMPAIGN_ID_KEY = "campaign_id";

    @NonNull
    public static final String EVENT_KEY = "event";

    @NonNull
    public static final String USER_SESSION_ATTRIBUTES_KEY = "user_session_attributes";

    @NonNull
    public static final String TEST_DATA_KEY = "test_data";

}
