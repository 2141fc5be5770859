/*
 * Looks up the last viewed slide index for a list of stories in the background and hands a
 * storyId-to-index map to the callback on the main thread. Stories with no stored row are absent
 * from the map, and a row with no index maps to null.
 */
package app.engagement2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.trigger2.PlotlineSdk;
import app.engagement.Story;
import app.plotline.view.DebugLog;

public
class StoryViewFetchTask extends AsyncTask<Void, Void, Map<String, Integer>> {
    public final Callback callback;
    public final List<Story> storyRefs;

    public
    interface Callback {
        void onResult(Map<String, Integer> map);
    }

    public StoryViewFetchTask(List<Story> list, Callback callback) {
        this.storyRefs = list;
        this.callback = callback;
    }

    @Override
    public Map<String, Integer> doInBackground(Void... params) {
        // Any failure, including a null story list or a database error, is logged and turned into
        // an empty map, so the callback still runs.
        try {
            ArrayList<String> storyIds = new ArrayList<>();
            Iterator<Story> it = this.storyRefs.iterator();
            while (it.hasNext()) {
                storyIds.add(it.next().storyId);
            }
            List<StoryView> storyViews =
                PlotlineSdk.getInstance().getDatabase().getPushMode().getStoryViews(storyIds);
            if (storyViews == null) {
                return new HashMap<>();
            }
            HashMap<String, Integer> map = new HashMap<>();
            for (StoryView storyView : storyViews) {
                map.put(storyView.storyId, storyView.lastViewedSlideIndex);
            }
            return map;
        } catch (Exception e) {
            DebugLog.logException(e);
            return new HashMap<>();
        }
    }

    @Override
    public void onPostExecute(Map<String, Integer> map) {
        super.onPostExecute(map);
        // The callback is optional; when it is null, the result is dropped.
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(map);
        }
    }
}
