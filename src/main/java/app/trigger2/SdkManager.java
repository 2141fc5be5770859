package app.trigger2;

/**
 * The SDK singleton under the name some callers use; getInstance returns the one instance that
 * PlotlineSdk creates.
 */
public class SdkManager extends SdkCore {
    public static SdkManager getInstance() {
        return (SdkManager) PlotlineSdk.getInstance();
    }
}
