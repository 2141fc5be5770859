/*
 * Collects eighteen string constants so that callers share one spelling for each key.
 */
package app.messaging;

import annotation.NonNull;

public final class GcmKeys {

    @NonNull
    public static final String GCM_CAMPAIGN_ID = "gcm_campaign_id";

    @NonNull
    public static final String GCM_ACTIONS = "gcm_actions";

    /**
     * The key spellings mix snake_case, as in gcm_campaign_id, with camelCase, as here. Java
     * string comparison is exact, so case and underscores must be kept exactly as written.
     */
    @NonNull
    public static final String AUTO_DISMISS = "autoDismiss";

    @NonNull
    public static final String IS_PERSISTENT = "isPersistent";

    @NonNull
    public static final String PUSH_TO_INBOX = "pushToInbox";

    @NonNull
    public static final String IGNORE_INBOX = "ignoreInbox";

    @NonNull
    public static final String MSG_TAG = "msgTag";

    @NonNull
    public static final String SHOW_MULTIPLE_NOTIFICATION = "showMultipleNotification";

    @NonNull
    public static final String LARGE_ICON = "largeIcon";

    @NonNull
    public static final String DISMISS_ON_CLICK = "dismissOnClick";

    @NonNull
    public static final String ANDROID_PLATFORM = "android";

    @NonNull
    public static final String HAS_HTML_TEXT = "hasHtmlText";

    @NonNull
    public static final String G_KEY = "gKey";

    @NonNull
    public static final String N_ID = "nId";

    @NonNull
    public static final String SENT_EPOCH_TIME = "sent_epoch_time";

    /**
     * The three action_ keys share one prefix and use snake_case, like gcm_campaign_id.
     */
    @NonNull
    public static final String ACTION_TITLE = "action_title";

    @NonNull
    public static final String ACTION_ICON = "action_icon";

    @NonNull
    public static final String ACTION_ID = "action_id";
}
