package app.screenshot;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a page capture file once its upload has ended.
 */
public class ScreenshotFileTask extends AsyncTask<Void, Void, Void> {
    public final String path;

    public ScreenshotFileTask(String path) {
        this.path = path;
    }

    @Override
    public Void doInBackground(Void... voids) {
        new File(path).delete();
        return null;
    }
}
