/*
 * Resolves a Typeface for a FontSpec and hands it to a callback, trying in order: the in-memory
 * cache, the app's bundled fonts, then a download by URL or a downloadable-fonts provider request
 * by family name. Bundled fonts are cached under the spec's name and downloads under their URL,
 * while provider results are passed on without caching. Downloads run in an AsyncTask that keeps a
 * capped folder of font files in the app cache directory and reuses a matching file before
 * fetching again.
 */
package app.plotline.view;

import app.engagement.FontSpec;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.screenshot.EventBus;
import app.trigger2.AppResources;
import app.video.ViewUtils;

public class FontLoader {
    public static FontLoader instance = null;

    /**
     * Shared by the lookups and both writers, with keys being either a font name or a download
     * URL.
     */
    public Map<String, Typeface> typefaceCache = new HashMap<>();

    public interface FontCallback {
        void onTypefaceLoaded(Typeface typeface);
    }

    public static FontLoader getInstance() {
        if (instance == null) instance = new FontLoader();

        return instance;
    }

    /**
     * The name key is checked before the URL key. A failed download stores null under its URL, so
     * this returns null and the next load tries again.
     */
    public static Typeface getCachedTypeface(FontSpec fontSpec) {
        if (fontSpec == null) return null;
        if (getInstance().typefaceCache.containsKey(fontSpec.name)) {
            return getInstance().typefaceCache.get(fontSpec.name);
        } else if (getInstance().typefaceCache.containsKey(fontSpec.url)) {
            return getInstance().typefaceCache.get(fontSpec.url);
        }

        return null;
    }

    /**
     * Tries fonts/<name>.ttf, then fonts/<name>.otf in assets, then a font resource of that name.
     * A missing asset throws and a missing resource id is 0, so each miss is logged and the next
     * source is tried.
     */
    public static Typeface loadLocalTypeface(final Context context, final FontSpec fontSpec) {
        if (fontSpec == null || context == null) return null;

        String fontName = fontSpec.name;
        if (fontName.equals("")) return null;
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            if (typeface != null) {
                return typeface;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
            if (typeface != null) {
                return typeface;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        try {
            Typeface typeface = ResourcesCompat.getFont(context,
                    context.getResources().getIdentifier(fontName, "font", context.getPackageName()));
            if (typeface != null) {
                return typeface;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return null;
    }

    /**
     * With every option null, the bare family name is returned. Otherwise the name-and-key form is
     * built: for example Lato, weight 700, italic 1.0 and best effort true give
     * name=Lato&weight=700&italic=1.0&besteffort=true.
     */
    public static String buildQuery(String familyName, Float wdth, Integer wght, Float ital, Boolean bestEffort) {
        if (wght == null && wdth == null && ital == null && bestEffort == null) return familyName;
        final StringBuilder builder = new StringBuilder();
        builder.append("name=").append(familyName);
        if (wght != null) builder.append("&weight=").append(wght);
        if (wdth != null) builder.append("&width=").append(wdth);
        if (ital != null) builder.append("&italic=").append(ital);
        if (bestEffort != null) builder.append("&besteffort=").append(bestEffort);

        return builder.toString();
    }

    public static Map<String, Typeface> getCache(FontLoader fontLoader) {
        return fontLoader.typefaceCache;
    }

    /**
     * A null callback means no work at all; a null context, null spec or invalid spec reports null
     * at once. Cached and bundled results are reported synchronously, before this method returns.
     */
    public static void loadTypeface(final Context context, final FontSpec fontSpec, final FontCallback callback) {
        if (callback == null) {
            return;
        }

        if (context == null || fontSpec == null || !fontSpec.isValid()) {
            callback.onTypefaceLoaded(null);
            return;
        }

        final Typeface cachedTypeface = getCachedTypeface(fontSpec);
        if (cachedTypeface != null) {
            callback.onTypefaceLoaded(cachedTypeface);
            return;
        }

        final Typeface localTypeface = loadLocalTypeface(context, fontSpec);
        if (localTypeface != null) {
            getInstance().typefaceCache.put(fontSpec.name, localTypeface);
            callback.onTypefaceLoaded(localTypeface);
            return;
        }

        if (!fontSpec.url.equals("")) {
            downloadTypeface(context, fontSpec, callback);
        } else {
            loadFromProvider(context, fontSpec, callback);
        }
    }

    /**
     * bestEffort is always true here, so the query always takes the name= form.
     */
    public static void loadFromProvider(final Context context, final FontSpec fontSpec, final FontCallback callback){
        try {
            final String googleFontProviderPkg = "com.google.android.gms.fonts";
            final String googleFontProviderBase = "com.google.android.gms";

            final Boolean bestEffort = true;

            final Integer wght;
            if (fontSpec.styles.contains("BOLD")) wght = 700;
            else wght = null;

            final Float ital;
            if (fontSpec.styles.contains("ITALIC")) ital = 1F;
            else ital = null;

            // A positive explicit weight wins over the 700 implied by a BOLD style; with neither,
            // no weight is sent.
            final Integer wghtValue = fontSpec.weight != null && fontSpec.weight > 0 ? fontSpec.weight : wght;

            final String query = buildQuery(fontSpec.name, null, wghtValue, ital, bestEffort);

            // The no-argument Handler binds to the calling thread's looper, so this must be called
            // from a thread that has one; otherwise the constructor throws and the catch reports
            // null.
            final Handler handler = new Handler();

            final FontRequest request = new FontRequest(
                    googleFontProviderPkg,
                    googleFontProviderBase,
                    query,
                    AppResources.ArrayIds.fontProviderCerts);

            final FontsContractCompat.FontRequestCallback requestCallback = new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(final Typeface typeface) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onTypefaceLoaded(typeface);
                            } catch (Exception e) {
                                DebugLog.logException(e);
                                callback.onTypefaceLoaded(null);
                            }
                        }
                    });
                }

                @Override
                public void onTypefaceRequestFailed(int i) {
                    // The failure code is ignored, and every failure reason yields the same null.
                    callback.onTypefaceLoaded(null);
                }
            };

            FontsContractCompat.requestFont(context, request, requestCallback, handler);
        } catch (Exception e) {
            DebugLog.logException(e);
            callback.onTypefaceLoaded(null);
        }
    }

    public static void downloadTypeface(final Context context, final FontSpec fontSpec, final FontCallback callback) {
        try {
            final String url = fontSpec.url;

            // The task is only constructed here and handed to EventBus.post.
            EventBus.post(new FontDownloadTask(context, url, callback));
        } catch (Exception e) {
            DebugLog.logException(e);
            callback.onTypefaceLoaded(null);
        }
    }

    /**
     * Downloads use the cache subfolder fonts, named from ViewUtils.getHashedNameParts of the URL,
     * so the same URL maps to the same name prefix and extension.
     */
    public static class FontDownloadTask extends AsyncTask<Void, Void, Typeface> {
        public Context context;
        public String url;
        public FontCallback callback;
        /**
         * When the folder holds more files than this, the oldest are deleted before a new
         * download.
         */
        public int maxCachedFiles = 15;

        public FontDownloadTask(final Context context, final String url, final FontCallback callback) {
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public Typeface doInBackground(Void... voids) {
            try {
                final URL downloadURL = new URL(url);
                final Pair<String, String> namePair = ViewUtils.getHashedNameParts(url);
                if (namePair == null) return null;
                final String name = namePair.first;
                final String ext = namePair.second;
                final File cacheDir = context.getCacheDir();
                final File fontFile = new File(cacheDir, "fonts");
                if (!fontFile.exists()) {
                    boolean created = fontFile.mkdirs();
                    if (!created) {
                        DebugLog.logMessage("Failed to create font directory");
                    }
                }

                final File[] files = fontFile.listFiles();
                if (files != null) {
                    DebugLog.logMessage("Number of fonts in cache " + files.length);
                    for (File file : files) {
                        DebugLog.logMessage("Font Name " + file.getName());
                        // Any file whose name starts with the hashed name and ends with the
                        // extension is reused, which matches the temp-file names created below.
                        if (file.isFile() && file.getName().startsWith(name) && file.getName().endsWith(ext)) {
                            DebugLog.logMessage("Font File Exists in Cache");
                            try {
                                return Typeface.createFromFile(file);
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }
                    }
                }

                // no usable cached font file
                DebugLog.logMessage("Font Downloading");
                if (files != null) {
                    try {
                        // Files are sorted newest first by modification time, and everything after
                        // the first 15 is deleted. For example, 18 files leave the 15 newest and
                        // remove 3.
                        if (files.length > maxCachedFiles) {
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File file, File t1) {
                                    return Long.compare(t1.lastModified(), file.lastModified());
                                }
                            });
                            final File[] filesToRemove = Arrays.copyOfRange(files, maxCachedFiles, files.length);
                            for (File file : filesToRemove) {
                                DebugLog.logMessage("Deleting File");
                                boolean deleted = file.delete();
                                if (!deleted) {
                                    DebugLog.logMessage("Error Removing File:" + file.getPath());
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }

                if (ext == null || name == null || name.isEmpty()) return null;
                // createTempFile puts random characters between the name and the extension, so the
                // result still matches the prefix and suffix check above.
                File outputFile = File.createTempFile(name, ext, fontFile);
                try (OutputStream out = new FileOutputStream(outputFile);
                     InputStream in = new BufferedInputStream(downloadURL.openStream())) {
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // A partial file would be found in the cache later, so it is removed.
                    outputFile.delete();
                    throw e;
                }

                return Typeface.createFromFile(outputFile);
            } catch (Exception e) {
                DebugLog.logException(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Typeface typeface) {
            super.onPostExecute(typeface);

            // The result is stored under the URL even when it is null, and the callback runs on
            // the main thread.
            getCache(getInstance()).put(url, typeface);

            if (callback != null) {
                callback.onTypefaceLoaded(typeface);
            }
        }
    }
}
