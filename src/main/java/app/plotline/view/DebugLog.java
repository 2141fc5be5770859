/*
 * Writes timestamped debug lines to logcat when SDK logging is enabled. In test mode it also
 * builds debug events on a lazily started background HandlerThread, then sends them at once or
 * queues them, depending on the SDK's hidden steps and push mode. Every sendDebugEvent call shares
 * the static handler and thread, and ensureThread must run before handler is used.
 */
package app.plotline.view;

import plotline.api.PlotlineApi;

import app.engagement.TrackedEvent;
import app.screenshot.EventQueue;
import app.trigger2.PlotlineSdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugLog {
    public static Handler handler;

    public static HandlerThread thread;

    /**
     * Starts a fresh HandlerThread and a Handler on its looper on first use, or after the previous
     * thread has quit, so handler always posts to a live looper.
     */
    public static void ensureThread() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("DebugEventThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Prints the whole stack trace into a string and logs it prefixed with the current epoch
     * millis; nothing is built while logging is off.
     */
    public static void logException(Exception e) {
        if (PlotlineSdk.getInstance().isLogsEnabled()) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String s = sw.toString();
            Long ts = System.currentTimeMillis();
            Log.d("Plotline", ts + ", " + s);
        }
    }

    public static void logThrowable(Throwable e) {
        if (PlotlineSdk.getInstance().isLogsEnabled()) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String s = sw.toString();
            Long ts = System.currentTimeMillis();
            Log.d("Plotline", ts + ", " + s);
        }
    }

    /**
     * Returns at once outside test mode. The JSON is built on the background thread, and property
     * keys are put after category, so a property named category replaces it. When the hidden steps
     * contain the debug event name, the event is sent alone straight away; otherwise it is queued
     * only in push mode ALL and dropped in any other mode.
     */
    public static void sendDebugEvent(final DebugEvent debugEvent, final Map<String, String> properties) {
        try {
            if (!PlotlineSdk.getInstance().isTestMode()) return;
            ensureThread();
            handler.post(() -> {
                try {
                    JSONArray jsonEvents = new JSONArray();
                    JSONObject event = new JSONObject()
                            .put("eventName", "Plotline Debug Event");
                    JSONObject eventDetails = new JSONObject();
                    eventDetails.put("category", debugEvent.name());
                    if (properties != null && !properties.isEmpty()) {
                        for (String key : properties.keySet()) {
                            String value = properties.get(key);
                            eventDetails.put(key, value);
                        }
                    }
                    event.put("properties", eventDetails);
                    if (PlotlineSdk.getInstance().getHiddenSteps().contains("Plotline Debug Event")) {
                        jsonEvents.put(event);
                        PlotlineApi.sendEvents(jsonEvents, null);
                    } else if (PlotlineSdk.getInstance().getPushMode().equals("ALL")) {
                        EventQueue.enqueue(new TrackedEvent(event));
                    }
                } catch (Exception e) {
                    // Failures inside the posted task are logged here, since they happen on the
                    // background thread after sendDebugEvent has returned.
                    logException(e);
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logMessage(String message) {
        if (PlotlineSdk.getInstance().isLogsEnabled()) {
            Long ts = System.currentTimeMillis();
            Log.d("Plotline", ts + ", " + message);
        }
    }
}
