/*
 * Loads Lottie animations from URLs, either straight into a view or into a process-wide LruCache
 * keyed by URL for later lookup with getCached. The single instance is created when InstanceHolder
 * is first loaded.
 */
package app.plotline.view;

import app.video.OnCompleteListener;

import android.content.Context;
import android.util.LruCache;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;

public class LottieCache {
    public static class InstanceHolder {
        public static final LottieCache instance = new LottieCache();

        public static LottieCache getInstance() {
            return instance;
        }
    }

    public static LottieCache getInstance() {
        return InstanceHolder.getInstance();
    }

    public LruCache<String, LottieComposition> cache;

    public LottieCache() {
        // No sizeOf override is given, so the limit is 20 compositions, with the least recently
        // used evicted.
        cache = new LruCache<>(20);
    }

    /**
     * Bypasses the cache, and the composition is set and played once it has loaded.
     */
    public static void loadAnimationInto(final Context context, final LottieAnimationView view, final String url) {
        try {
            LottieCompositionFactory.fromUrl(context, url).addListener(lottieComposition -> {
                view.setComposition(lottieComposition);
                view.playAnimation();
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public LottieComposition getCached(String key) {
        return cache.get(key);
    }

    /**
     * A null or empty key returns without calling the listener, and the listener runs only after a
     * successful load has been cached.
     */
    public void loadAnimation(final Context context, final String key, final OnCompleteListener listener) {
        try {
            if (key == null || key.isEmpty()) return;
            LottieCompositionFactory.fromUrl(context, key).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    putCached(key, result);
                    listener.onComplete();
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void putCached(String key, LottieComposition value) {
        cache.put(key, value);
    }
}
