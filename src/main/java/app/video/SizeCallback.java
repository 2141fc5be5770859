/*
 * Callback that receives a new width and height as int values.
 */
package app.video;

public interface SizeCallback {
    void onSizeChanged(int width, int height);
}
