/*
 * Turns a server response into the cached init data in the background. It either applies a JSON
 * Patch from the response to the previously stored JSON or takes the response's data object whole,
 * then replaces the stored row. The resulting JSON is handed to the listener on the main thread.
 */
package app.engagement2;

import android.os.AsyncTask;

import org.json.JSONObject;

import plotline.api.UploadCallback;
import app.trigger2.PlotlineSdk;
import app.plotline.view.DebugLog;
import patch.JsonPatch;

public class InitDataTask extends AsyncTask<Void, Void, Void> {
    public final String originalInitData;
    /**
     * Starts as an empty object, so the listener gets a non-null value even when doInBackground
     * fails before assigning it.
     */
    public JSONObject patchedData = new JSONObject();
    public final JSONObject requestJson;
    public final UploadCallback listener;

    public InitDataTask(String originalInitData, JSONObject requestJson, UploadCallback listener) {
        this.originalInitData = originalInitData;
        this.requestJson = requestJson;
        this.listener = listener;
    }

    /**
     * Logs the error and returns null when the database or the query throws.
     */
    public static InitData loadInitData() {
        try {
            return PlotlineSdk.getInstance().getDatabase().getSessionTimings().getInitData();
        } catch (Exception e) {
            DebugLog.logException(e);
            DebugLog.logMessage("Error in getInitData: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        JSONObject initJson;
        String str;
        try {
            JSONObject data = this.requestJson.getJSONObject("data");
            // The patch string is parsed, applied with Gson to originalInitData and converted back
            // to org.json; a malformed patch or base JSON throws, and the database write is
            // skipped.
            if (data.has("patchString")) {
                com.google.gson.JsonElement original = com.google.gson.JsonParser.parseString(this.originalInitData);
                com.google.gson.JsonElement patched = JsonPatch.fromString(data.getString("patchString")).apply(original);
                this.patchedData = new JSONObject(patched.toString());
                initJson = this.patchedData;
                str = "Patching Init Data with Patch String";
            } else {
                this.patchedData = data;
                initJson = this.patchedData;
                str = "Using Init Data Completely";
            }
            DebugLog.logMessage(str);
            InitDataDao sessionTimings = PlotlineSdk.getInstance().getDatabase().getSessionTimings();
            // Delete and insert run as separate transactions and leave one row: createdAt is now
            // in milliseconds, and updatedAt is initCacheTTL, or 0 when it is absent.
            sessionTimings.deleteAll();
            InitData initData = new InitData();
            initData.data = initJson.toString();
            initData.updatedAt = Long.valueOf(initJson.optLong("initCacheTTL", 0L));
            initData.createdAt = Long.valueOf(System.currentTimeMillis());
            sessionTimings.insertAll(initData);
            return null;
        } catch (Exception e) {
            DebugLog.logException(e);
            DebugLog.logMessage("Error in doInBackground: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(Void result) {
        // Called unconditionally: if patching succeeded but the database write threw, the listener
        // still gets the new JSON although nothing was stored.
        this.listener.onResult(this.patchedData);
        super.onPostExecute(result);
    }
}
