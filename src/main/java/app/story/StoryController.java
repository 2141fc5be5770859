package app.story;

/**
 * What a story slide and its touch listener ask of the player: move between slides and stories,
 * pause and resume the progress, run the slide's button action, close, and record a view.
 */
public interface StoryController {
    void advance();

    void showPrevious();

    void goNext();

    void goPrevious();

    void triggerAction();

    void close();

    void pause();

    void resume();

    void onSlideViewed();
}
