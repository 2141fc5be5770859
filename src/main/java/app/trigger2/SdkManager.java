package app.trigger2;

/**
 * The SDK singleton under the name some callers use; getInstance is PlotlineSdk's.
 */
public class SdkManager extends SdkCore {
}
