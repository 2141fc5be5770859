/*
 * Receives the result of preparing a slide's video: a playable path with its size, or an error.
 */
package app.story;

public interface StoryFragmentListener {
    void onVideoReady(String mediaPath, int height, int width);

    void onError(Exception e);
}
