/*
 * Shows one pager page per slide. newInstance stores the slide's media URL, type and background
 * colour in the argument bundle, while the controller, config and video-watch callback are held in
 * fields set by the adapter. For IMAGE slides Glide loads the picture, and its ready callback
 * tells the controller the slide was viewed. For VIDEO slides a preload task is posted on EventBus
 * with this fragment as its StoryFragmentListener, and onVideoReady or onError then starts
 * playback or skips the slide. A Lottie loader shows until the media is ready and shows again
 * while video buffers.
 */
package app.story;

import app.plotline.view.DebugLog;
import app.plotline.view.LottieCache;
import app.plotline.view.MediaPreloader;
import app.plotline.view.StyleResolver;

import app.engagement.Slide;
import app.engagement.StoryWidgetConfig;
import app.engagement.VideoConfig;

import app.screenshot.EventBus;

import app.trigger2.AppResources;

import app.video.VideoPlayerView;
import app.video.ViewUtils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import annotation.Nullable;

public class StoryFragment extends Fragment implements StoryFragmentListener {
    public StoryController listener;

    /**
     * Set by TouchListener on a long press and cleared when the finger lifts.
     */
    public Boolean paused = false;
    public FrameLayout videoContainer;
    public VideoPlayerView videoView;
    public VideoWatchCallback videoCallback;
    public ImageView imageView;

    /**
     * A default config is in use until setConfig is called.
     */
    public StoryWidgetConfig storyConfig = new StoryWidgetConfig();
    public LottieAnimationView lottieView;

    public static StoryFragment newInstance(Slide slide, VideoWatchCallback videoCallback) {
        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putString("story_url", slide.getStoryUrl());
        args.putString("slide_type", slide.slideType);
        args.putString("slide_background_color", slide.backgroundColor);
        fragment.setArguments(args);
        fragment.videoCallback = videoCallback;

        return fragment;
    }

    public void setListener(StoryController listener) {
        this.listener = listener;
    }

    public void setConfig(StoryWidgetConfig storyConfig) {
        this.storyConfig = storyConfig;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String storyUrl = getArguments().getString("story_url");
        String slideType = getArguments().getString("slide_type");
        String backgroundColor = getArguments().getString("slide_background_color");

        View view;

        // Any other type, null included, inflates the video layout; media is loaded only for
        // VIDEO.
        if (slideType != null && slideType.equals("IMAGE")) {
            view = inflater.inflate(AppResources.LayoutNotifRes.storySlideImage, container, false);
        } else {
            view = inflater.inflate(AppResources.LayoutNotifRes.storySlideVideo, container, false);
        }

        // A missing or invalid colour leaves the layout's own background.
        if (StyleResolver.isValidColor(backgroundColor)) {
            view.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        lottieView = view.findViewById(AppResources.IdRes.storyLoader);

        // An empty loadingLottie skips the loader setup. loaderSize is in dp and is converted to
        // pixels for both sides.
        if (!storyConfig.loadingLottie.isEmpty()) {
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            LottieCache.loadAnimationInto(getContext(), lottieView, storyConfig.loadingLottie);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) ViewUtils.dpToPx(storyConfig.loaderSize), (int) ViewUtils.dpToPx(storyConfig.loaderSize));
            lp.gravity = Gravity.CENTER;
            lottieView.setLayoutParams(lp);
            lottieView.playAnimation();
        }

        if (slideType != null && slideType.equals("IMAGE")) {

            imageView = view.findViewById(AppResources.IdRes.storySlideImage);

            // Starts invisible and fades in over 300 ms once the image is ready.
            imageView.setAlpha(0f);

            Glide.with(this)
                    .load(storyUrl)
                    .fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide. No controller call
                            // is made, so this fragment does not start the slide's bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                // Starts the slide's bar through the controller, which reads the
                                // bars built by the dialog.
                                listener.onSlideViewed();

                                lottieView.setVisibility(View.GONE);

                                imageView.animate()
                                        .alpha(1.0f)
                                        .setDuration(300)
                                        .start();

                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                            // Returning false lets Glide still place the drawable into imageView.
                            return false;
                        }
                    })
                    .into(imageView);

        } else if (slideType != null && slideType.equals("VIDEO")) {
            videoContainer = view.findViewById(AppResources.IdRes.storyVideoContainer);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            );
            lp.gravity = Gravity.CENTER;
            // videoCallback is the one the adapter passed to newInstance.
            videoView = new VideoPlayerView(getContext(), null, false, false, videoCallback);
            videoView.setLayoutParams(lp);

            videoView.setVideoStatusListener(new VideoPlayerView.VideoStatusListener() {
                @Override
                public void onReady() {
                    try {
                        // Ready resumes the controller's bar and ticker. Buffering pauses them and
                        // shows the loader again.
                        listener.resume();
                        lottieView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                }

                @Override
                public void onBuffering() {
                    try {
                        listener.pause();
                        lottieView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });

            try {
                // The preloader gets this fragment as its listener, and the result comes back
                // through onVideoReady or onError.
                MediaPreloader.PreloadTask task = new MediaPreloader.PreloadTask(getContext(), storyUrl, this);
                EventBus.post(task);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        // Taps, flings and long presses anywhere on the page reach the controller through
        // TouchListener.
        view.setOnTouchListener(new TouchListener(this, slideType));

        return view;
    }

    @Override
    public void onVideoReady(String path, int height, int width) {
        try {

            // A null or empty path skips to the next slide.
            if (path != null && !path.isEmpty()) {
                lottieView.setVisibility(View.GONE);

                videoView.setHeightVideo(height);
                videoView.setWidthVideo(width);

                listener.onSlideViewed();
                // HLS URLs are streamed directly; any other path is treated as a local file.
                if (VideoConfig.isHlsUrl(path)) {
                    videoView.setVideoURI(Uri.parse(path));
                } else {
                    videoView.setVideoURI(Uri.fromFile(new File(path)));
                }
                // The player joins the container only after its size and URI are set.
                videoContainer.addView(videoView);
                videoView.play();
            } else {
                listener.advance();
            }
        } catch (Exception e) {
            DebugLog.logException(e);

        }
    }

    @Override
    public void onError(Exception exception) {
        // A failed preload skips the slide, then logs the message.
        listener.advance();
        DebugLog.logMessage(exception.getMessage());
    }

}
