/*
 * Upserts, off the main thread, the last slide seen for a story: the first view inserts a row, and
 * later views overwrite its slide index and timestamp.
 */
package app.engagement2;

import android.os.AsyncTask;

import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;

/**
 * Records, off the main thread, the slide of a story the user last saw, so the story reopens
 * there.
 */
public class StoryViewedEvent extends AsyncTask<Void, Void, Void> {
    public final String storyId;
    public final int slideIndex;

    public StoryViewedEvent(String storyId, int slideIndex) {
        this.storyId = storyId;
        this.slideIndex = slideIndex;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            StoryViewDao dao = PlotlineSdk.getInstance().getDatabase().getPushMode();
            if (dao.getStoryView(storyId) == null) {
                StoryView view = new StoryView();
                view.storyId = storyId;
                view.lastViewedSlideIndex = slideIndex;
                view.lastUpdated = System.currentTimeMillis();
                dao.insertStoryViews(view);
            } else {
                dao.updateLastViewed(storyId, slideIndex, System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Any exception, including one from a missing database, is logged and the slide is not
            // recorded.
            DebugLog.logException(e);
        }
        return null;
    }
}
