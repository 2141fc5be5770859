package display;

import app.video.ViewUtils;

/**
 * The screen size helpers of app.video.ViewUtils (a final class) under the name the server calls
 * use.
 */
public class ScreenMetrics {
    public static float getScreenHeightDp() {
        return ViewUtils.getScreenHeightDp();
    }

    public static float getScreenWidthDp() {
        return ViewUtils.getScreenWidthDp();
    }
}
