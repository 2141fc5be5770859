/*
 * Captures an activity screenshot and delivers the bitmap through a callback.
 */
package app.video;

import android.app.Activity;

public interface ScreenshotProvider {
    void capture(Activity host, ScreenshotCallback callback);
}
