/*
 * Downloads the media a step, a question list or a story video needs before it is shown, off the
 * main thread, and reports back on the main thread. Each preload overload builds a PreloadTask
 * with a list of image URLs and a Result lambda that turns the task's single nullable error string
 * into the caller's own success or failure call. The task first copies any sound and video files
 * to disk, then loads each image into Glide's cache, and stops at the first failure. A story video
 * uses the second constructor instead, which makes the task download that one video and report its
 * path and size.
 */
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
 * Loads the images a step or a study shows into the image cache (and a step's sound and video files
 * where they are played from) before it is displayed, and tells
 * the caller on the main thread whether all of them loaded.
 */
public class MediaPreloader {
    /**
     * Used by the Activity and Step overload, the only one that also downloads the step's sound
     * and video files.
     */
    public interface Callback {
        void onResourcesLoaded();

        void onResourceLoadFailed(String error);
    }

    public interface PreloadCallback {
        void onLoaded();

        void onFailed(String message);
    }

    /**
     * Used by the Context and Step overload, which loads the step's images only.
     */
    public interface PreloadListener {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Each image gets its own wait, and images load one after another, so four slow images can
     * hold the task for up to 60 seconds.
     */
    public static final long TIMEOUT_SECONDS = 15;

    /**
     * audioUrl and videoUrls are filled before executeOnExecutor because doInBackground reads them
     * on a worker thread.
     */
    public static void preload(Activity activity, Step step, Callback callback) {
        PreloadTask task = new PreloadTask(activity, imageUrls(step), error -> {
            if (error == null) callback.onResourcesLoaded();
            else callback.onResourceLoadFailed(error);
        });
        // The default empty string means no sound file is downloaded.
        task.audioUrl = step.audioUrl;
        collectVideos(step.layout, task.videoUrls);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only question images whose URL starts with "http" are loaded; the others are skipped.
     */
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
            else listener.onError(error);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Image URLs in the order the layout JSON is walked; a URL that appears twice is listed twice.
     */
    public static List<String> imageUrls(Step step) {
        List<String> urls = new ArrayList<>();
        collectUrls(step.layout.json, urls);
        return urls;
    }

    /**
     * Every "imageUrl" value of the layout tree that is a web address.
     */
    public static void collectUrls(Object json, List<String> urls) {
        // An "imageUrl" key with a web address is added and not walked further; any other value,
        // including an "imageUrl" that is not a web address, is walked, and plain values end the
        // walk.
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

    /** The video files of the layout tree that play from the story video folder (not streams). */
    public static void collectVideos(app.engagement.SlideNode node, List<String> urls) {
        // A null node or child ends that branch.
        if (node == null) return;
        // Only VIDEO nodes give a URL; others get "", which fails the "http" test, and the null
        // check covers getVideoUrl returning null.
        String url = node.type.equals("VIDEO") ? app.engagement.VideoConfig.getVideoUrl(node) : "";
        if (url != null && url.startsWith("http") && !app.engagement.VideoConfig.isHlsUrl(url)) urls.add(url);
        for (app.engagement.SlideNode child : node.children) collectVideos(child, urls);
    }

    /**
     * null means everything loaded; otherwise the message of the first failure.
     */
    public interface Result {
        void onDone(String error);
    }

    /**
     * Loads the URLs one after another; the first failure ends the task with its message.
     */
    public static class PreloadTask extends AsyncTask<Void, Void, String> {
        /**
         * The application context, not the Activity passed in, is held by the task.
         */
        public final Context context;
        public final List<String> urls;
        public final Result result;

        /**
         * Set only by the story constructor; when set, result is null and onPostExecute reports to
         * this listener instead.
         */
        public app.story.StoryFragmentListener storyListener;
        /** The step's sound, saved where SoundPlayer plays it from. */
        public String audioUrl = "";
        public List<String> videoUrls = new ArrayList<>();
        /**
         * Set by loadVideo: the local file path, or the URL itself for an HLS stream.
         */
        public String videoPath;
        /**
         * Height first, then width; stays {0, 0} for an HLS stream.
         */
        public int[] videoSize = new int[2];

        public PreloadTask(Context context, List<String> urls, Result result) {
            this.context = context.getApplicationContext();
            this.urls = urls;
            this.result = result;
        }

        /**
         * A story video: an HLS stream is played from its URL, any other file is downloaded once
         * into the story video folder; the listener gets the path and the video's size.
         */
        public PreloadTask(Context context, String videoUrl, app.story.StoryFragmentListener storyListener) {
            this(context, java.util.Collections.singletonList(videoUrl), null);
            this.storyListener = storyListener;
        }

        @Override
        public String doInBackground(Void... voids) {
            // Story mode loads only the one video and skips the file and image steps.
            if (storyListener != null) {
                return loadVideo(urls.get(0));
            }
            // Pairs of source URL and destination path, with the sound before the videos.
            List<String[]> files = new ArrayList<>();
            if (!audioUrl.isEmpty()) files.add(new String[]{audioUrl, app.video.ViewUtils.getCachedFilePath(context, audioUrl)});
            for (String video : videoUrls) files.add(new String[]{video, app.video.ViewUtils.getStoryVideoFile(context, video)});
            for (String[] file : files) {
                try (java.io.InputStream in = new java.net.URL(file[0]).openStream()) {
                    // REPLACE_EXISTING overwrites a file left by an earlier run, unlike loadVideo,
                    // which keeps an existing one.
                    java.nio.file.Files.copy(in, java.nio.file.Paths.get(file[1]), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    // The partly written file is removed, and returning here means no later file
                    // and no image is tried.
                    new java.io.File(file[1]).delete();
                    return "Could not load " + file[0] + ": " + e;
                }
            }
            for (String url : urls) {
                try {
                    // downloadOnly fills Glide's cache without decoding; get blocks this worker
                    // thread until the image arrives or the timeout throws.
                    Glide.with(context).downloadOnly().load(url).submit().get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (Exception e) {
                    return "Could not load " + url + ": " + e;
                }
            }
            return null;
        }

        /**
         * Returns null on success or an error message; on success videoPath and videoSize are set
         * for onPostExecute.
         */
        public String loadVideo(String url) {
            try {
                videoPath = url;
                if (!app.engagement.VideoConfig.isHlsUrl(url)) {
                    videoPath = app.video.ViewUtils.getStoryVideoFile(context, url);
                    java.io.File file = new java.io.File(videoPath);
                    // An existing file is reused as is, so a video is downloaded once per path.
                    if (!file.exists()) {
                        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                            java.nio.file.Files.copy(in, file.toPath());
                        } catch (Exception e) {
                            // The partial file is deleted before rethrowing, so the next call does
                            // not reuse a broken file; the outer catch turns the exception into
                            // the message.
                            file.delete();
                            throw e;
                        }
                    }
                    android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        String height = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String width = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        // Missing metadata gives 0; for example, height "1920" and width "1080"
                        // give {1920, 1080}.
                        videoSize = new int[]{height != null ? Integer.parseInt(height) : 0, width != null ? Integer.parseInt(width) : 0};
                    } finally {
                        // Released in finally, so the retriever is freed even when parsing throws.
                        retriever.release();
                    }
                }
                return null;
            } catch (Exception e) {
                return "Could not load " + url + ": " + e;
            }
        }

        @Override
        public void onPostExecute(String error) {
            // Runs on the main thread, so callers may touch views in their callbacks.
            if (storyListener == null) {
                result.onDone(error);
            } else if (error == null) {
                storyListener.onVideoReady(videoPath, videoSize[0], videoSize[1]);
            } else {
                storyListener.onError(new Exception(error));
            }
        }
    }
}
