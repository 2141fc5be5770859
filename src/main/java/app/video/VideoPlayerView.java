/*
 * Plays one video into its own TextureView surface through an ExoPlayer created in the
 * constructor. setVideoURI uses an HLS source backed by a disk cache shared by all instances for
 * http and https URIs, and a progressive source otherwise, then prepares the player. When the
 * player becomes ready, playback starts if a surface exists. The view sizes itself from the video
 * dimensions given through setWidthVideo and setHeightVideo. It mutes and unmutes through the
 * pause and resume callbacks from getLifecycleCallbacks, and reports watch progress in 10 percent
 * bands to a VideoWatchCallback. onSurfaceTextureDestroyed releases the player, the surface, this
 * view's share of the cache, the lifecycle callbacks and the progress loop.
 */
package app.video;

import app.story.VideoWatchCallback;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import app.trigger2.PlotlineSdk;
import app.plotline.view.DebugLog;

import androidx.media3.common.MediaItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import androidx.media3.database.DatabaseProvider;

import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;

import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import androidx.media3.exoplayer.ExoPlayer;

@SuppressLint("UnsafeOptInUsageError")
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Created lazily by getSharedCache. The last instance using it releases and nulls it in
     * onSurfaceTextureDestroyed, and the next HTTP source rebuilds it.
     */
    private static SimpleCache sharedCache;
    /**
     * The evictor and database provider are created together with sharedCache in getSharedCache;
     * the cache is static because SimpleCache allows only one instance per cache directory.
     */
    private static LeastRecentlyUsedCacheEvictor cacheEvictor;
    private static DatabaseProvider databaseProvider;
    /**
     * Counts instances whose usesSharedCache is true; each instance adds at most one in
     * setVideoURI and removes it in onSurfaceTextureDestroyed.
     */
    private static int sharedCacheUsers = 0;
    private ExoPlayer exoPlayer;
    private Uri videoUri;
    /**
     * -1 means the video size is unknown; onMeasure uses the parent's spec until both values are
     * positive.
     */
    private int widthVideo = -1;
    private int heightVideo = -1;
    /**
     * Start as the screen size; with fixedAspect, onMeasure recomputes heightPx from the video's
     * ratio.
     */
    private int widthPx;
    private int heightPx;

    Boolean autoPlay = false;
    Boolean fixedAspect;
    private Runnable progressRunnable;
    private Handler handler;
    /**
     * The lifecycle callbacks are registered only as weak references.
     */
    private WeakReference<Runnable> availableRunnable;
    private WeakReference<Runnable> mutedRunnable;
    /**
     * Strong references to the registered lambdas keep them reachable for as long as this view
     * lives, so the weak references above are not cleared early.
     */
    private Runnable availableCallback;
    private Runnable mutedCallback;
    private Surface videoSurface;
    /**
     * Marks that this instance is counted in sharedCacheUsers, so it is counted and uncounted at
     * most once.
     */
    private boolean usesSharedCache = false;
    private VideoWatchCallback progressListener;

    private long durationMs;
    /**
     * Poll interval in ms for progress checks, one twentieth of the duration: a 60,000 ms video is
     * checked every 3,000 ms.
     */
    private int progressStep;
    private final int progressIncrement = 10;

    /**
     * Progress bands already reported, so each band reaches the listener at most once per view.
     */
    private HashSet<Integer> reportedSteps = new HashSet<>();

    private VideoStatusListener videoStatusListener;

    public interface VideoStatusListener {
        void onBuffering();
        void onReady();
    }

    private int pendingSeek = 0;

    /**
     * An extra listener set from outside, kept so setOnPlayerListener can remove it before adding
     * a replacement.
     */
    androidx.media3.common.Player.Listener playerListener;

    /**
     * The player is created here, before any surface exists; it gets a surface only in
     * onSurfaceTextureAvailable.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, Boolean fixedAspect, Boolean autoPlay, VideoWatchCallback progressListener) {
        super(context, attrs);

        this.fixedAspect = fixedAspect;
        heightPx = ViewUtils.getScreenHeight();
        widthPx = ViewUtils.getScreenWidth();

        setPadding(0, 0, 0, 0);

        setSurfaceTextureListener(this);

        this.autoPlay = autoPlay;
        this.progressListener = progressListener;

        initPlayer();
    }

    /**
     * Builds the cache on first use. If construction throws, the error is logged, sharedCache
     * stays null and null is returned.
     */
    public static SimpleCache getSharedCache(Context context) {
        if (sharedCache == null) {
            try {
                File cacheDir = new File(context.getCacheDir(), "exoplayer");
                // 100 * 1024 * 1024 is 104,857,600 bytes, after which the least recently used
                // content is evicted.
                cacheEvictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024); // 100MB
                databaseProvider = new androidx.media3.database.StandaloneDatabaseProvider(context);
                sharedCache = new SimpleCache(cacheDir, cacheEvictor, databaseProvider);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return sharedCache;
    }

    /**
     * Maps a 0 to 100 volume onto the player's 0.0 to 1.0 range: 100 becomes 1.0 and 0 mutes.
     */
    private void setVolume(int volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume((float) volume / 100);
        }
    }
    /**
     * The internal listener is added once and stays for the player's lifetime; setOnPlayerListener
     * adds or removes only its own separate listener.
     */
    private void initPlayer() {
         exoPlayer = new ExoPlayer.Builder(getContext())
            .build();

        androidx.media3.common.Player.Listener listener = new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case 2: // buffering
                        DebugLog.logMessage("[HLS] ExoPlayer Buffering");
                        if (videoStatusListener != null) videoStatusListener.onBuffering();
                        break;
                    case 3: // ready
                        DebugLog.logMessage("[HLS] ExoPlayer Ready");

                        // play only starts once a surface texture exists, so reaching ready before
                        // the surface is created does not start playback.
                        if (!isPlaying2())play();

                        durationMs = exoPlayer.getDuration();
                        progressStep = (int) (durationMs / 20);

                        long pendingCount = PlotlineSdk.getInstance().getPendingCount();
                        // Tracking starts here only when the duration in whole seconds exceeds
                        // pendingCount: a 30,000 ms video gives 30.
                        if (durationMs/1000 > pendingCount)
                            startProgressTracking();

                        if (videoStatusListener != null) videoStatusListener.onReady();
                        break;
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Progress polling runs only while the player is actually playing and is removed
                // on pause or stall.
                if (isPlaying) {
                    startProgressTracking();
                } else {
                    stopProgressTracking();
                }
            }
        };



        exoPlayer.addListener(listener);
    }

    /**
     * Only values from 1 to 100 reach the listener, sent as a decimal string such as "30".
     */
    private void notifyProgress(int percent) {
        if (percent > 0 && percent <= 100 && progressListener != null) {
            String progressStr = String.valueOf(percent);
            progressListener.onVideoWatched(progressStr);
        }
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    /**
     * Returns false once the player has been released and set to null.
     */
    public boolean isPlaying2(){
        return exoPlayer != null && exoPlayer.isPlaying();
    }

    public void mute(){
        setVolume(0);
    }

    public void pause() {
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            exoPlayer.pause();
        }
    }

    /**
     * Does nothing until a surface texture exists, or after the player is released.
     */
    public void play() {
        if (exoPlayer != null && !exoPlayer.isPlaying() && (getSurfaceTexture() != null)) {
            exoPlayer.play();
        }
    }

    // изменяем размеры по видео
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // вычисляем высоту под актуальную ширину
        if (fixedAspect && widthVideo > 0) {
            // Keeps the video's ratio at screen width: a 1920x1080 video on a 1080 px wide screen
            // gives 1080 * 1080 / 1920 = 607 px, the integer division dropping the fraction.
            heightPx = (int) ((heightVideo * widthPx) / widthVideo);
        }

        // берем актуальную ширину View, выделенную родителем
        int width  = MeasureSpec.getSize(widthMeasureSpec);

        // если View занимает всю ширину экрана, то задаем вычисленный размер
        if (fixedAspect && width == widthPx) {
            // Only a view exactly as wide as the screen uses the precomputed size.
            setMeasuredDimension(widthPx, heightPx);
        } else
        // иначе берем стандартный способ вычисления размера по видео
        if (widthVideo > 0 && heightVideo > 0 && width > 0) {
            // Fits the video's ratio to the parent-given width: 540 px of width for a 1920x1080
            // video gives 303 px of height.
            int height = (int) ((heightVideo * width) / widthVideo);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        } else {
            // Until both video dimensions and the width are known, the parent's spec is used
            // unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // The Surface wrapping the texture is kept in videoSurface so it can be released when the
        // texture is destroyed.
        Surface surface = new Surface(st);
        videoSurface = surface;

        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(surface);
        }

        // Restores full volume when the resume callbacks run.
        availableCallback = () -> {
            unmute();
        };
        availableRunnable = new WeakReference<>(availableCallback);
        PlotlineSdk.getInstance().getLifecycleCallbacks().addResumeCallback(availableRunnable);

        // Silences the video when the pause callbacks run; playback itself continues.
        mutedCallback = () -> {
            mute();
        };
        mutedRunnable = new WeakReference<>(mutedCallback);
        PlotlineSdk.getInstance().getLifecycleCallbacks().addPauseCallback(mutedRunnable);
    }

    public void setHeightVideo(int heightVideo){
        this.heightVideo = heightVideo;
        // Triggers a new measure pass so onMeasure can apply the new ratio.
        this.requestLayout();
    }

    /**
     * At most one external listener is attached at a time, in addition to the internal one from
     * initPlayer.
     */
    public void setOnPlayerListener(androidx.media3.common.Player.Listener newListener) {
        // remove current listener,
        if (this.playerListener != null && exoPlayer != null)
            exoPlayer.removeListener(this.playerListener);

        // сохраняем у себя
        this.playerListener = newListener;

        // прикрепляем новый обработчик
        if (exoPlayer != null)
            exoPlayer.addListener(newListener);
    }

    public void setVideoStatusListener(VideoStatusListener videoStatusListener) {
        this.videoStatusListener = videoStatusListener;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (exoPlayer != null) {
            // After this, exoPlayer is null, so play, pause, the volume calls and setVideoURI do
            // nothing on this view.
            exoPlayer.release();
            exoPlayer = null;
        }

        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }

        try {
            // The flag keeps this instance from decrementing the shared count more than once.
            if (usesSharedCache) {
                usesSharedCache = false;
                sharedCacheUsers--;
            }
            // Releases the cache as soon as no instance is counted as a user, including when this
            // instance never used it.
            if (sharedCache != null && sharedCacheUsers <= 0) {
                sharedCache.release();
                sharedCache = null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        // Both callbacks are unregistered together, and only when both were registered.
        if ((availableRunnable != null) && (mutedRunnable != null)) {
            PlotlineSdk.getInstance().getLifecycleCallbacks().removeResumeCallback(availableRunnable);
            PlotlineSdk.getInstance().getLifecycleCallbacks().removePauseCallback(mutedRunnable);
        }

        stopProgressTracking();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;

        if (exoPlayer != null) {
            MediaItem mediaItem = MediaItem.fromUri(uri);

            androidx.media3.exoplayer.source.MediaSource mediaSource;
            String scheme = uri.getScheme();
            // Only exact lowercase http and https schemes use HLS; file, content or a null scheme
            // fall through to the progressive source.
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                // HLS
                if (!usesSharedCache) {
                    usesSharedCache = true;
                    sharedCacheUsers++;
                }
                DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent("exoplayer-app");

                // Reads go through the shared cache, and only missing data is fetched through the
                // HTTP factory.
                androidx.media3.datasource.cache.CacheDataSource.Factory cacheDataSourceFactory =
                        new androidx.media3.datasource.cache.CacheDataSource.Factory()
                                .setCache(getSharedCache(getContext()))
                                .setUpstreamDataSourceFactory(httpDataSourceFactory)
                                .setFlags(2);

                // Chunkless preparation lets the HLS source prepare from the playlist alone when
                // it lists enough format information, without first downloading media chunks.
                mediaSource =
                        new HlsMediaSource.Factory(cacheDataSourceFactory)
                                .setAllowChunklessPreparation(true)
                                .createMediaSource(mediaItem);
            } else {
                // Progressive source for non-HTTP URIs
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), "exoplayer-app");
                // Non-HTTP URIs are read directly with no disk cache.
                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                mediaSource = factory.createMediaSource(mediaItem);
            }

            exoPlayer.setMediaSource(mediaSource);

            // prepare does not block; the ready state reported later by the listener is what
            // starts playback.
            exoPlayer.prepare();
        }
    }

    public void setWidthVideo(int widthVideo) {
        this.widthVideo = widthVideo;
        this.requestLayout();
    }

    public void unmute(){
        setVolume(100);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Creates a Handler on the calling thread's Looper and posts a loop that checks the playback
     * position every progressStep ms while playing.
     */
    private void startProgressTracking() {
        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (exoPlayer != null && exoPlayer.isPlaying()) {
                        // Playback position as a whole percent of durationMs: 14,000 ms of 60,000
                        // ms gives 23.
                        int percent = (int) (exoPlayer.getCurrentPosition() * 100L / durationMs);

                        for (int milestone = 10; milestone <= 100; milestone += 10) {
                            // Reports the band that contains the current percent: 23 falls in (20,
                            // 30], so 30 is sent. Bands passed over between two polls are not
                            // reported, and 0 percent matches none.
                            if (percent <= milestone && percent > milestone - 10 && !reportedSteps.contains(milestone)) {
                                notifyProgress(milestone);
                                reportedSteps.add(milestone);
                            }
                        }

                        // The loop reschedules itself only while playing; once playback stops, no
                        // further check is posted.
                        handler.postDelayed(this, progressStep);
                    }
                } catch (Exception e) {
                    // A durationMs of 0 makes the percent division throw; the exception is logged
                    // and the loop ends without rescheduling.
                    DebugLog.logException(e);
                }
            }
        };
        handler.post(progressRunnable);
    }

    private void stopProgressTracking() {
        // Removes only pending posts of the latest runnable on the latest handler.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

}
