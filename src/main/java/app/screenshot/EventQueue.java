package app.screenshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engagement.TrackedEvent;
import app.plotline.view.DebugLog;
import engagement2.EventBatch;

/**
 * Collects tracked events and hands them to EventBatch, which stores them and sends them to the
 * server, once BATCH_SIZE are queued or when the queue is reset at a session end or SDK reset.
 */
public class EventQueue {
    public static final int BATCH_SIZE = 10;
    public static final List<TrackedEvent> pending = new ArrayList<>();

    public static synchronized void enqueue(TrackedEvent event) {
        pending.add(event);
        if (pending.size() >= BATCH_SIZE) {
            reset();
        }
    }

    public static synchronized void reset() {
        JSONArray events = new JSONArray();
        try {
            for (TrackedEvent event : pending) {
                events.put(new JSONObject().put("eventName", event.eventName).put("properties", event.properties));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        pending.clear();
        EventBus.post(new EventBatch(events));
    }
}
