package app.trigger2;

/**
 * The SDK singleton under the name some callers use; getInstance returns the one instance that
 * PlotlineSdk creates.
 */
public class SdkCore extends PlotlineSdk {
    public static SdkCore getInstance() {
        return (SdkCore) PlotlineSdk.getInstance();
    }
}
