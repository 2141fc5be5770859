package app.video;

import app.story.VideoWatchCallback;

import M2.i0_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import app.trigger2.EngagementSdk;
import app.plotline.view.DebugLog;

import j2.M_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import o2.b_2;

import p2.A_2;
import p2.z_2;

import q2.q_2;
import q2.t_2;

import s2.P_2;

/**
 * TextureView that shows player output and listens to its own surface lifecycle. The HTTP cache is
 * static, so every instance shares it.
 */
@SuppressLint("UnsafeOptInUsageError")
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Created lazily by getSharedCache. Any instance's onSurfaceTextureDestroyed releases and
     * nulls it for all instances, and the next HTTP source rebuilds it.
     */
    private static t_2 sharedCache;
    private static q_2 cacheEvictor;
    private static b_2 databaseProvider;
    private P_2 exoPlayer;
    private Uri videoUri;
    /**
     * -1 means the size is not yet known. onMeasure uses the video size only when it is above 0.
     */
    private int widthVideo = -1;
    private int heightVideo = -1;
    private int widthPx;
    private int heightPx;

    Boolean autoPlay = false;
    Boolean fixedAspect;
    private Runnable progressRunnable;
    private Handler handler;
    private WeakReference<Runnable> availableRunnable;
    private WeakReference<Runnable> mutedRunnable;
    private VideoWatchCallback progressListener;

    private long durationMs;
    private int progressStep;
    private final int progressIncrement = 10;

    /**
     * Milestones already sent. Nothing here clears the set, so each milestone is reported at most
     * once per view.
     */
    private HashSet<Integer> reportedSteps = new HashSet<>();

    private VideoStatusListener videoStatusListener;

    public interface VideoStatusListener {
        void onBuffering();
        void onReady();
    }

    private int pendingSeek = 0;

    j2.b0_2.g_2 playerListener;

    /**
     * The screen size is read once here. The player is built last so it exists before
     * onSurfaceTextureAvailable attaches a surface.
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
     * On failure the exception is logged and null is returned. sharedCache stays null, so the next
     * call tries again.
     */
    public static t_2 getSharedCache(Context context) {
        if (sharedCache == null) {
            try {
                File cacheDir = new File(context.getCacheDir(), "exoplayer");
                // 100 * 1024 * 1024 = 104857600 bytes.
                cacheEvictor = new q_2(100 * 1024 * 1024); // 100MB
                databaseProvider = new o2.f_2(context);
                sharedCache = new t_2(cacheDir, cacheEvictor, databaseProvider);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return sharedCache;
    }

    private void setVolume(int volume) {
        if (exoPlayer != null) {
            // The float cast comes before the division, so 50 gives 0.5 rather than 0 from integer
            // division.
            exoPlayer.j((float) volume / 100);
        }
    }
    private void initPlayer() {
         exoPlayer = new P_2.c_2(getContext())
            .w();

        j2.b0_2.g_2 listener = new j2.b0_2.g_2() {
            @Override
            public void J(int state) {
                switch (state) {
                    case 2: // buffering
                        DebugLog.logMessage("[HLS] ExoPlayer Buffering");
                        if (videoStatusListener != null) videoStatusListener.onBuffering();
                        break;
                    case 3: // ready
                        DebugLog.logMessage("[HLS] ExoPlayer Ready");

                        // play() does nothing while there is no surface texture, so reaching ready
                        // alone does not start playback.
                        if (!isPlaying2())play();

                        durationMs = exoPlayer.getDuration();
                        // The poll interval is a twentieth of the duration, half of one 10% band.
                        // For example, 60000 ms gives 3000 ms.
                        progressStep = (int) (durationMs / 20);

                        long pendingCount = EngagementSdk.getInstance().getPendingCount();
                        // Integer seconds are compared, so 45900 ms counts as 45.
                        if (durationMs/1000 > pendingCount)
                            startProgressTracking();

                        if (videoStatusListener != null) videoStatusListener.onReady();
                        break;
                }
            }

            @Override
            public void x0(boolean isPlaying) {
                // Tracking follows the playing flag: it starts on true and stops on false.
                if (isPlaying) {
                    startProgressTracking();
                } else {
                    stopProgressTracking();
                }
            }
        };



        exoPlayer.a2(listener);
    }

    private void notifyProgress(int percent) {
        // Only values from 1 to 100 are forwarded, as a decimal string.
        if (percent > 0 && percent <= 100 && progressListener != null) {
            String progressStr = String.valueOf(percent);
            progressListener.onVideoWatched(progressStr);
        }
    }

    public P_2 getExoPlayer() {
        return exoPlayer;
    }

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

    public void play() {
        // Does nothing without a surface texture. The ready branch calls this again once buffering
        // ends.
        if (exoPlayer != null && !exoPlayer.isPlaying() && (getSurfaceTexture() != null)) {
            exoPlayer.d();
        }
    }

    // изменяем размеры по видео
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // вычисляем высоту под актуальную ширину
        if (fixedAspect && widthVideo > 0) {
            // Height is scaled to the screen width. For example, a 1280x720 video on a 1080 px
            // wide screen gives 720*1080/1280 = 607.
            heightPx = (int) ((heightVideo * widthPx) / widthVideo);
        }

        // берем актуальную ширину View, выделенную родителем
        int width  = MeasureSpec.getSize(widthMeasureSpec);

        // если View занимает всю ширину экрана, то задаем вычисленный размер
        if (fixedAspect && width == widthPx) {
            setMeasuredDimension(widthPx, heightPx);
        } else
        // иначе берем стандартный способ вычисления размера по видео
        if (widthVideo > 0 && heightVideo > 0 && width > 0) {
            // Height is scaled to the width the parent allows. For example, 540 px for 1280x720
            // gives 303.
            int height = (int) ((heightVideo * width) / widthVideo);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        Surface surface = new Surface(st);

        if (exoPlayer != null) {
            exoPlayer.o(surface);
        }

        // Unmutes when the app returns to the foreground and mutes when it goes to the background.
        // Both are removed in onSurfaceTextureDestroyed.
        availableRunnable = new WeakReference<>((Runnable) () -> {
            unmute();
        });
        EngagementSdk.getInstance().getLifecycleCallbacks().addForegroundCallback(availableRunnable);

        mutedRunnable = new WeakReference<>((Runnable) () -> {
            mute();
        });
        EngagementSdk.getInstance().getLifecycleCallbacks().addBackgroundCallback(mutedRunnable);
    }

    public void setHeightVideo(int heightVideo){
        this.heightVideo = heightVideo;
        this.requestLayout();
    }

    public void setOnPlayerListener(j2.b0_2.g_2 newListener) {
        // remove current listener,
        if (this.playerListener != null && exoPlayer != null)
            exoPlayer.m0(this.playerListener);

        // сохраняем у себя
        this.playerListener = newListener;

        // прикрепляем новый обработчик
        if (exoPlayer != null)
            exoPlayer.a2(newListener);
    }

    public void setVideoStatusListener(VideoStatusListener videoStatusListener) {
        this.videoStatusListener = videoStatusListener;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // After release every method finds exoPlayer null, so play, pause, volume and setVideoURI
        // become no-ops.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        try {
            if (sharedCache != null) {
                sharedCache.release();
                sharedCache = null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        if ((availableRunnable != null) && (mutedRunnable != null)) {
            EngagementSdk.getInstance().getLifecycleCallbacks().removeForegroundCallback(availableRunnable);
            EngagementSdk.getInstance().getLifecycleCallbacks().removeBackgroundCallback(mutedRunnable);
        }

        stopProgressTracking();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;

        if (exoPlayer != null) {
            M_2 mediaItem = M_2.c(uri);

            M2.a_2 mediaSource;
            String scheme = uri.getScheme();
            // http and https go through the HLS source with the shared cache. Any other scheme, or
            // a null scheme, uses the progressive branch.
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                // HLS
                A_2.b_2 httpDataSourceFactory = new A_2.b_2()
                        .l("exoplayer-app");

                q2.c_2.d_2 cacheDataSourceFactory =
                        new q2.c_2.d_2()
                                .j(getSharedCache(getContext()))
                                .p(httpDataSourceFactory)
                                .o(2);

                mediaSource =
                        new HlsMediaSource.Factory(cacheDataSourceFactory)
                                .j(true)
                                .d(mediaItem);
            } else {
                // Progressive source for non-HTTP URIs
                z_2 dataSourceFactory = new z_2(getContext(), "exoplayer-app");
                i0_2.b_2 factory = new i0_2.b_2(dataSourceFactory);
                mediaSource = factory.d(mediaItem);
            }

            exoPlayer.b2(mediaSource);

            exoPlayer.m();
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

    private void startProgressTracking() {
        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (exoPlayer != null && exoPlayer.isPlaying()) {
                        // 100L keeps the multiplication in long. For example, 31000 * 100 / 60000
                        // = 51. A zero duration throws, the exception is caught and logged, and
                        // the loop stops.
                        int percent = (int) (exoPlayer.getCurrentPosition() * 100L / durationMs);

                        for (int milestone = 10; milestone <= 100; milestone += 10) {
                            // A milestone fires when percent lies in its band (m-10, m], so 51
                            // reports 60. Percent 0 matches no band. A band skipped between polls
                            // is never reported.
                            if (percent <= milestone && percent > milestone - 10 && !reportedSteps.contains(milestone)) {
                                notifyProgress(milestone);
                                reportedSteps.add(milestone);
                            }
                        }

                        // Reschedules only while playing. After a pause the loop ends until the
                        // playing flag turns true again.
                        handler.postDelayed(this, progressStep);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        };
        handler.post(progressRunnable);
    }

    private void stopProgressTracking() {
        // Only the most recently created runnable is removed.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

}
