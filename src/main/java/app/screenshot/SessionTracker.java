package app.screenshot;

import app.trigger2.PlotlineSdk;

/**
 * Session state of the SDK: reset clears the session's campaign count and campaign timings.
 */
public class SessionTracker {
    public static void reset() {
        PlotlineSdk.getInstance().resetSessionCount();
        PlotlineSdk.getInstance().getCampaignTimings().clear();
    }
}
