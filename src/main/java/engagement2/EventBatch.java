/*
 * Runs as a background task that first appends the given events to the stored events table, then
 * reads a batch of at most SEND_SIZE rows and posts it to the events API. Rows are deleted only in
 * the success callback, by the ids just sent, so a failed send leaves them for the next run.
 */
package engagement2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engagement2.StoredEvent;
import app.engagement2.StoredEventDao;
import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;
import plotline.api.PlotlineApi;
import plotline.api.RegistrationState;

/**
 * Stores the given events in stored_events, then sends the oldest stored batch to the server and
 * deletes it once the server has taken it. An empty list only sends what earlier runs left.
 */
public class EventBatch extends AsyncTask<Void, Void, Void> {
    public static final int SEND_SIZE = 50;
    public final JSONArray events;

    public EventBatch(JSONArray events) {
        this.events = events;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Without a database nothing is stored or sent, and the given events are dropped.
        if (PlotlineSdk.getInstance().getDatabase() == null) return null;
        try {
            StoredEventDao dao = PlotlineSdk.getInstance().getDatabase().storedEventDao();
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                StoredEvent stored = new StoredEvent();
                stored.eventName = event.getString("eventName");
                // Properties are stored as JSON text and parsed back when the batch is built. The
                // timestamp is the time of storing.
                stored.eventProperties = event.optJSONObject("properties") != null ? event.getJSONObject("properties").toString() : null;
                stored.timestamp = System.currentTimeMillis();
                dao.insertEvents(stored);
            }
            List<StoredEvent> batch = dao.getEventBatch(SEND_SIZE);
            if (batch.isEmpty()) return null;
            JSONArray eventsData = new JSONArray();
            List<Integer> ids = new ArrayList<>();
            for (StoredEvent stored : batch) {
                JSONObject event = new JSONObject().put("eventName", stored.eventName);
                if (stored.eventProperties != null) {
                    event.put("properties", new JSONObject(stored.eventProperties));
                }
                eventsData.put(event);
                ids.add(stored.eventId);
            }
            PlotlineApi.sendEvents(eventsData, new RegistrationState() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Deletes only the rows in this batch, so events stored after it was read stay
                    // for a later send.
                    dao.deleteEvents(ids);
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            // A bad event, such as one without eventName, ends the run here. Events inserted
            // before it stay stored.
            DebugLog.logException(e);
        }
        return null;
    }
}
