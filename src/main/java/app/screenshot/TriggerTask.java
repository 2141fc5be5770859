/*
 * Runs as an AsyncTask in two steps that share the attributes and eventAttributes fields:
 * doInBackground fills them off the main thread, and onPostExecute passes them to the callback.
 * The callback runs even when nothing could be read. In that case it gets the empty starting
 * collections, or whatever was gathered before a failure.
 */
package app.screenshot;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.engagement2.Attribute;
import app.engagement2.EventRecord;
import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;

/**
 * Reads the stored user attributes and event properties a trigger request needs, then hands them
 * to the callback on the main thread: the attributes, and per event name its stored properties
 * limited to the keys asked for.
 */
public class TriggerTask extends AsyncTask<Void, Void, Void> {
    public interface Callback {
        void onLoaded(List<Attribute> attributes, Map<String, Object> eventAttributes);
    }

    public final List<String> attributeKeys;
    public final Map<String, Set<String>> eventKeys;
    public final Callback callback;
    public List<Attribute> attributes = new ArrayList<>();
    public Map<String, Object> eventAttributes = new HashMap<>();

    public TriggerTask(List<String> attributeKeys, Map<String, Set<String>> eventKeys, Callback callback) {
        this.attributeKeys = attributeKeys;
        this.eventKeys = eventKeys;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // With no database, doInBackground returns at once, so the callback gets an empty
        // attribute list and an empty event map.
        if (PlotlineSdk.getInstance().getDatabase() == null) return null;
        try {
            attributes = PlotlineSdk.getInstance().getDatabase().attributeDao().getAttributes(attributeKeys);
            // The records are looked up by the event names in eventKeys, and each record's name
            // then picks its own key set below.
            for (EventRecord record : PlotlineSdk.getInstance().getDatabase().eventDao().findEventsByNames(new ArrayList<>(eventKeys.keySet()))) {
                // A record with null properties is read as an empty object, so its event still
                // gets an entry, but that entry is an empty map.
                JSONObject stored = record.properties != null ? new JSONObject(record.properties) : new JSONObject();
                Map<String, Object> values = new HashMap<>();
                // Only keys that were asked for and are present are copied: asking for {"a","b"}
                // against stored {"a":1,"c":2} gives {"a":1}.
                for (String key : eventKeys.get(record.eventName)) {
                    if (stored.has(key)) {
                        values.put(key, stored.get(key));
                    }
                }
                // When several records share a name, the later one's map replaces the earlier one.
                eventAttributes.put(record.eventName, values);
            }
        } catch (Exception e) {
            // Any failure, such as properties that are not valid JSON, ends the loop; entries
            // already put are kept and still reach the callback.
            DebugLog.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        callback.onLoaded(attributes, eventAttributes);
    }
}
