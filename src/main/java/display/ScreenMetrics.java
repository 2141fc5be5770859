package display;

/**
 * The screen size helpers under the name the server calls use.
 */
public class ScreenMetrics extends app.video.ViewUtils {
}
