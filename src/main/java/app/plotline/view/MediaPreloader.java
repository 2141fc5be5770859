package app.plotline.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engagement.Question;
import app.engagement.Step;
import app.screenshot.EventBus;

/**
 * Loads the images a step or a study shows into the image cache before it is displayed, and tells
 * the caller on the main thread whether all of them loaded.
 */
public class MediaPreloader {
    public interface Callback {
        void onResourcesLoaded();

        void onResourceLoadFailed(String error);
    }

    public interface PreloadCallback {
        void onLoaded();

        void onFailed(String message);
    }

    public interface PreloadListener {
        void onSuccess();

        void onError();
    }

    public static final long TIMEOUT_SECONDS = 15;

    public static void preload(Activity activity, Step step, Callback callback) {
        new PreloadTask(activity, imageUrls(step), error -> {
            if (error == null) callback.onResourcesLoaded();
            else callback.onResourceLoadFailed(error);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void preload(Activity activity, List<Question> questions, PreloadCallback callback) {
        List<String> urls = new ArrayList<>();
        for (Question question : questions) {
            if (question.imageUrl.startsWith("http")) urls.add(question.imageUrl);
        }
        new PreloadTask(activity, urls, error -> {
            if (error == null) callback.onLoaded();
            else callback.onFailed(error);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void preload(Context context, Step step, PreloadListener listener) {
        new PreloadTask(context, imageUrls(step), error -> {
            if (error == null) listener.onSuccess();
            else listener.onError();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static List<String> imageUrls(Step step) {
        List<String> urls = new ArrayList<>();
        collectUrls(step.layout.json, urls);
        return urls;
    }

    /**
     * Every "imageUrl" value of the layout tree that is a web address.
     */
    public static void collectUrls(Object json, List<String> urls) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                if ("imageUrl".equals(key) && value instanceof String && ((String) value).startsWith("http")) {
                    urls.add((String) value);
                } else {
                    collectUrls(value, urls);
                }
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                collectUrls(((JSONArray) json).opt(i), urls);
            }
        }
    }

    public interface Result {
        void onDone(String error);
    }

    /**
     * Loads the URLs one after another; the first failure ends the task with its message.
     */
    public static class PreloadTask extends AsyncTask<Void, Void, String> {
        public final Context context;
        public final List<String> urls;
        public final Result result;

        public PreloadTask(Context context, List<String> urls, Result result) {
            this.context = context.getApplicationContext();
            this.urls = urls;
            this.result = result;
        }

        @Override
        public String doInBackground(Void... voids) {
            for (String url : urls) {
                try {
                    Glide.with(context).downloadOnly().load(url).submit().get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (Exception e) {
                    return "Could not load " + url + ": " + e;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String error) {
            result.onDone(error);
        }
    }
}
