/*
 * Holds string constants for in-app code: one SQL ordering clause and several key names for sync,
 * delay and asset-deletion timing values.
 */
package app.inapp;

import org.jetbrains.annotations.NotNull;

public final class InAppPrefKeys {

    /**
     * As an ORDER BY clause, this puts higher priority first and breaks ties by the most recent
     * last_updated_time. For example, two rows with priority 5 come out newest first.
     */
    @NotNull
    public static final String PRIORITY_ORDER = "priority DESC, last_updated_time DESC";
    @NotNull
    public static final String INAPP_LAST_SYNC_TIME = "inapp_last_sync_time";
    @NotNull
    public static final String IN_APP_GLOBAL_DELAY = "in_app_global_delay";
    @NotNull
    public static final String INAPP_API_SYNC_DELAY = "inapp_api_sync_delay";
    @NotNull
    public static final String INAPP_HTML_ASSETS_DELETE_TIME = "inapp_html_assets_delete_time";


}
