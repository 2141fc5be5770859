/*
 * Stores a widget list from the server in the background and then publishes it. Widgets are
 * grouped by clientElementId, the widget table is cleared, and one row is written per element,
 * holding its widgets as JSON array text. The rows read back go to the SDK on the main thread, and
 * then the activity binder rebinds. If there is no database or any step throws, null comes back
 * and nothing is published.
 */
package app.engagement2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;
import view.ActivityBinder;

/**
 * Replaces the stored widgets with the given ones, grouped by client element id, then hands the
 * stored list to the SDK and tells the widget views. An empty list clears them.
 */
public class StoryListEvent extends AsyncTask<Void, Void, List<WidgetData>> {
    /**
     * The applied init response, as the server's data object.
     */
    public static class InitResponse {
        public final JSONObject data;

        public InitResponse(JSONObject data) {
            this.data = data;
        }
    }

    public final JSONArray widgets;

    public StoryListEvent(JSONArray widgets) {
        this.widgets = widgets;
    }

    /**
     * A LinkedHashMap keeps elements in first-seen order: widgets with ids a, b, a give a →
     * [first, third] and b → [second]. Entries that are not objects or lack clientElementId are
     * skipped.
     */
    public static Map<String, JSONArray> groupByElement(JSONArray widgets) {
        Map<String, JSONArray> byElement = new LinkedHashMap<>();
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widget = widgets.optJSONObject(i);
            if (widget == null || !widget.has("clientElementId")) continue;
            String elementId = widget.optString("clientElementId");
            if (!byElement.containsKey(elementId)) {
                byElement.put(elementId, new JSONArray());
            }
            byElement.get(elementId).put(widget);
        }
        return byElement;
    }

    @Override
    public List<WidgetData> doInBackground(Void... voids) {
        if (PlotlineSdk.getInstance().getDatabase() == null) return null;
        try {
            WidgetDao dao = PlotlineSdk.getInstance().getDatabase().widgetDataDao();
            // Clearing first drops elements missing from the new list, so an empty list leaves the
            // table empty.
            dao.clearAll();
            for (Map.Entry<String, JSONArray> entry : groupByElement(widgets).entrySet()) {
                WidgetData row = new WidgetData();
                row.clientElementId = entry.getKey();
                row.widgetData = entry.getValue().toString();
                row.lastUpdated = System.currentTimeMillis();
                dao.insertWidgets(row);
            }
            return new ArrayList<>(dao.listWidgets());
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    @Override
    public void onPostExecute(List<WidgetData> stored) {
        // Null means there was no database or a step failed, so the SDK's story list stays as it
        // was.
        if (stored != null) {
            PlotlineSdk.getInstance().setStoryList(stored);
            ActivityBinder.getInstance().bind();
        }
    }
}
