/*
 * Reports that a slide's video was watched, passing one string value along.
 */
package app.story;

public interface VideoWatchCallback {
    void onVideoWatched(String totalWatchedDuration);
}
