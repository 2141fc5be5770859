package app.trigger2;

/**
 * The SDK singleton under the name some callers use; getInstance returns the one instance that
 * PlotlineSdk creates.
 */
public class EngagementSdk extends SdkManager {
    public static EngagementSdk getInstance() {
        return (EngagementSdk) PlotlineSdk.getInstance();
    }
}
