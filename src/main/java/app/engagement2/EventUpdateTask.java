/*
 * Records one occurrence of each given event name in the events table on a background thread. For
 * every name it looks up the stored EventRecord through EventDao. A missing name gets a new row
 * with count 1, a one-entry timestamp list and both times set to now. An existing row gets a new
 * timestamp, a capped count and a fresh last_used time through updateEvent. Only the name equal to
 * targetEventName receives extraData as its properties.
 */
package app.engagement2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;

public class EventUpdateTask extends AsyncTask<Void, Void, Void> {

    public String targetEventName;
    public Set<String> eventNames;
    public JSONObject extraData;

    public EventUpdateTask(String targetEventName, Set<String> eventNames, JSONObject extraData) {
        this.targetEventName = targetEventName;
        this.eventNames = eventNames;
        this.extraData = extraData;
    }

    @Override
    public Void doInBackground(Void... voids) {
        PlotlineSdk plotlineSdk = PlotlineSdk.getInstance();
        // Without an open database the task does nothing and writes no event.
        if (plotlineSdk.getDatabase() == null) return null;
        try {
            EventDao eventDao = plotlineSdk.getDatabase().eventDao();
            for (String eventName : eventNames) {
                EventRecord eventData = eventDao.findEventByName(eventName);
                if (eventData == null) {
                    EventRecord newEvent = new EventRecord();
                    newEvent.eventName = eventName;
                    newEvent.count = 1;
                    newEvent.firstUsed = System.currentTimeMillis();
                    newEvent.lastUsed = System.currentTimeMillis();
                    List<Long> timestamps = new ArrayList<>(Collections.singletonList(newEvent.lastUsed));
                    newEvent.timestamps = EligibilityChecker.jsonCodec.toJson(timestamps);
                    // For other names, or with no extraData, properties stays null on the new row.
                    if (eventName.equals(targetEventName) && extraData != null) {
                        newEvent.properties = extraData.toString();
                    }
                    eventDao.insertEvents(newEvent);
                } else {
                    long timestamp = System.currentTimeMillis();
                    if (eventData.timestamps == null) eventData.timestamps = "[]";
                    DebugLog.logMessage("Event Data: " + eventName + ", " + eventData.count + ", " + eventData.timestamps + ", " + eventData.properties);
                    // Stored timestamps are a JSON list of longs; a null column is treated as an
                    // empty list, so parsing still yields a list to append to.
                    List<Long> timestamps = EligibilityChecker.jsonCodec.fromJson(eventData.timestamps, EligibilityChecker.longListType);
                    timestamps.add(timestamp);
                    // Only the ten most recent timestamps are kept
                    if (timestamps.size() > 10) {
                        // One timestamp is added per run, so removing index 0 once keeps the list
                        // at ten: ten stored plus one gives eleven, and dropping the oldest leaves
                        // ten.
                        timestamps.remove(0);
                    }

                    int updatedCount = eventData.count + 1;
                    // The count stops at 50: 49 becomes 50, and 50 stays 50 rather than 51.
                    if (updatedCount > 50) updatedCount = 50;

                    String props = eventData.properties;
                    // Without new extraData the stored properties are written back unchanged.
                    if (eventName.equals(targetEventName) && extraData != null) {
                        props = extraData.toString();
                    }

                    eventDao.updateEvent(
                            eventData.eventName,
                            updatedCount,
                            timestamp,
                            EligibilityChecker.jsonCodec.toJson(timestamps),
                            props
                    );
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so names after the failing one are not recorded in this
            // run.
            DebugLog.logException(e);
        }
        return null;
    }
}
