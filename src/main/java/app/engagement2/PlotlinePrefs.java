package app.engagement2;

/**
 * The SDK's preferences under the name some callers use.
 */
public class PlotlinePrefs extends SdkPrefs {
}
