/*
 * Rewrites the stored widget rows off the main thread. Rows whose client element appears in the
 * new JSON are replaced by one row per element, built from the grouped JSON, and all other rows
 * are kept. The table is then cleared and refilled with the combined list. On the main thread,
 * onPostExecute may pass that list to the SDK as its story list and tell the registered widget
 * views through ActivityBinder. A null result skips both steps; it comes from a missing database
 * or from any exception.
 */
package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import app.engagement2.StoryListEvent;
import app.engagement2.WidgetDao;
import app.engagement2.WidgetData;
import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;
import view.ActivityBinder;

/**
 * Stores updated widgets from the server over the rows of their client elements, keeping the
 * others. Afterwards it can hand the stored list to the SDK and tell the widget views.
 */
public class WidgetUpdateTask extends AsyncTask<Void, Void, List<WidgetData>> {
    public final JSONArray widgets;
    public final boolean updateStoryList;
    public final boolean notifyViews;

    public WidgetUpdateTask(JSONArray widgets, boolean updateStoryList, boolean notifyViews) {
        this.widgets = widgets;
        this.updateStoryList = updateStoryList;
        this.notifyViews = notifyViews;
    }

    @Override
    public List<WidgetData> doInBackground(Void... voids) {
        if (PlotlineSdk.getInstance().getDatabase() == null) return null;
        try {
            WidgetDao dao = PlotlineSdk.getInstance().getDatabase().widgetDataDao();
            List<WidgetData> kept = new ArrayList<>();
            Map<String, JSONArray> updated = StoryListEvent.groupByElement(widgets);
            for (WidgetData row : dao.listWidgets()) {
                if (!updated.containsKey(row.clientElementId)) kept.add(row);
            }
            for (Map.Entry<String, JSONArray> entry : updated.entrySet()) {
                WidgetData row = new WidgetData();
                row.clientElementId = entry.getKey();
                row.widgetData = entry.getValue().toString();
                row.lastUpdated = System.currentTimeMillis();
                kept.add(row);
            }
            // Kept rows and new rows never share a client element id, because kept rows were
            // filtered against the keys of the same map. Kept rows are reinserted with their old
            // lastUpdated.
            dao.clearAll();
            dao.insertWidgets(kept.toArray(new WidgetData[0]));
            return kept;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    @Override
    public void onPostExecute(List<WidgetData> stored) {
        // Null means nothing was stored, so listeners are not told of a change.
        if (stored == null) return;
        if (updateStoryList) {
            PlotlineSdk.getInstance().setStoryList(stored);
        }
        if (notifyViews) {
            ActivityBinder.getInstance().bind();
        }
    }
}
