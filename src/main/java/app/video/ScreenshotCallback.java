/*
 * Receives a captured bitmap, or null when the capture fails.
 */
package app.video;

import android.graphics.Bitmap;

public interface ScreenshotCallback {
    void onCaptured(Bitmap bitmap);
}
