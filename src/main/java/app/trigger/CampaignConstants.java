/*
 * Holds shared string keys and integer timeouts for campaign handling: keys for campaign id,
 * module, SDK and app versions and OS type, plus a module version prefix. The three timeouts are
 * 95000, 115000 and 60000, so the campaign timeout exceeds the evaluation timeout by 20000.
 */
package app.trigger;

import org.jetbrains.annotations.NotNull;

public final class CampaignConstants {

    @NotNull
    public static final String MODULE_VERSION_PREFIX = "AlteDor_2.1.1_";

    @NotNull
    public static final String CAMPAIGN_ID = "campaign_id";

    @NotNull
    public static final String CAMPAIGN_MODULE = "campaign_module";

    @NotNull
    public static final String SDK_VERSION = "sdkVersion";

    @NotNull
    public static final String OS = "os";

    @NotNull
    public static final String APP_VERSION = "appVersion";

    @NotNull
    public static final String APP_VERSION_NAME = "appVersionName";

    public static final int EVALUATION_TIMEOUT_MS = 95000;

    public static final int CAMPAIGN_TIMEOUT_MS = 115000;

    public static final int WAIT_TIMEOUT_MS = 60000;

    @NotNull
    public static final String OS_TYPE_KEY = "moe_os_type";
}
