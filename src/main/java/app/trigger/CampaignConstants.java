package app.trigger;

import Mj.l_2;

public final class CampaignConstants {

    /**
     * Ends with an underscore so that appended text follows it directly.
     */
    @l_2
    public static final String MODULE_VERSION_PREFIX = "AlteDor_2.1.1_";

    @l_2
    public static final String CAMPAIGN_ID = "campaign_id";

    @l_2
    public static final String CAMPAIGN_MODULE = "campaign_module";

    @l_2
    public static final String SDK_VERSION = "sdkVersion";

    @l_2
    public static final String OS = "os";

    @l_2
    public static final String APP_VERSION = "appVersion";

    @l_2
    public static final String APP_VERSION_NAME = "appVersionName";

    /**
     * Timeouts in milliseconds: 95 s here, 115 s for campaigns and 60 s for waiting. The campaign
     * limit exceeds the evaluation limit by 20 s.
     */
    public static final int EVALUATION_TIMEOUT_MS = 95000;

    public static final int CAMPAIGN_TIMEOUT_MS = 115000;

    public static final int WAIT_TIMEOUT_MS = 60000;

    @l_2
    public static final String OS_TYPE_KEY = "moe_os_type";
}
