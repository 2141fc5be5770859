/*
 * Loads the given attribute names from the SDK database in doInBackground and passes the
 * name-to-value map to the callback in onPostExecute. Start it through execute, which uses the
 * shared thread pool so it does not wait behind serial tasks.
 */
package engagement2;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.engagement2.Attribute;
import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;

/**
 * Reads, off the main thread, the stored user attributes a tagged step shows, and hands their
 * values by name to the callback on the main thread.
 */
public class ResourceLoadTask extends AsyncTask<Void, Void, Map<String, String>> {
    public interface Callback {
        void onLoaded(Map<String, String> values);
    }

    public final List<String> tags;
    public final Callback callback;

    public ResourceLoadTask(List<String> tags, Callback callback) {
        this.tags = tags;
        this.callback = callback;
    }

    public static void execute(ResourceLoadTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Map<String, String> doInBackground(Void... voids) {
        Map<String, String> values = new HashMap<>();
        try {
            // A later row with the same name overwrites an earlier one.
            for (Attribute attribute : PlotlineSdk.getInstance().getDatabase().attributeDao().getAttributes(tags)) {
                values.put(attribute.attributeName, attribute.attributeValue);
            }
        } catch (Exception e) {
            // On any failure the values read so far, possibly none, still reach the callback.
            DebugLog.logException(e);
        }
        return values;
    }

    @Override
    public void onPostExecute(Map<String, String> values) {
        callback.onLoaded(values);
    }
}
