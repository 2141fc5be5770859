/*
 * Builds a video overlay for a slide node. It holds a VideoPlayerView plus optional play, pause,
 * mute and unmute icons, a looping loading animation and an optional pip view. initViews wires
 * everything once from the constructor: the first rendered frame sets the repeat mode and the
 * starting sound icons, status callbacks show and hide the loader, and clicks toggle playback and
 * sound while reporting sound changes to the tracking listener. For PIPVIDEO steps, setState shows
 * or hides the pip view and resizes the sound icons, lifting them by offsetY while the pip view is
 * shown.
 */
package app.video;

import app.engagement.SlideNode;
import app.engagement.Step;
import app.engagement.VideoConfig;
import app.plotline.view.DebugLog;
import app.plotline.view.LottieCache;
import app.story.VideoWatchCallback;
import app.trigger2.FlowManager;
import androidx.media3.common.Player;
import markers.Keep;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VideoOverlayView extends FrameLayout {

    public ImageView muteButton;
    public ImageView unmuteButton;
    public Context context;
    public View pipView;
    public SlideNode ad;
    public Step adInfo;
    public VideoPlayerView videoPlayer;
    public FlowManager.ActionListener trackingListener;
    public ImageView playButton, pauseButton;

    public LottieAnimationView lottieView;
    public VideoWatchCallback videoListener;

    /**
     * Last value passed to setState.
     */
    public Boolean state = false;
    /**
     * Vertical lift for the sound icons while the pip view is shown; set in initViews and raised
     * in setState.
     */
    public int offsetY = 0;

    public VideoOverlayView(@Keep Context context, SlideNode ad, View pipView, Step adInfo, VideoWatchCallback listener, FlowManager.ActionListener trackingListener) {
        super(context);

        this.context = context;
        this.ad = ad;
        this.pipView = pipView;
        this.adInfo = adInfo;
        this.videoListener = listener;
        this.trackingListener = trackingListener;

        initViews();
    }


    public void initViews() {
        // Create layout parameters
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;

        int standardSize = (int) ViewUtils.dpToPx(40); // standard size for normal views

        if (ad.video.pipOffsetY != 0) {
            // Half the height left over when a box with ratio pipOffsetX:pipOffsetY spans the
            // screen width. With a 1080x2400 screen, pipOffsetX 9 and pipOffsetY 16, 16*1080/9 =
            // 1920 and (2400 - 1920) / 2 = 240. The value stays 0 when pipOffsetY is 0.
            offsetY = (ViewUtils.getScreenHeight() - ad.video.pipOffsetY * ViewUtils.getScreenWidth() / ad.video.pipOffsetX) / 2;
        }

        // Play button centered
        playButton = ViewUtils.createImageView(context, ad.video.playButtonUrl, standardSize, Gravity.CENTER, 0, 0, 0, 0);
        if (playButton != null)
            playButton.setOnClickListener(this::onPlayClick);

        // The pause icon starts hidden; only onRootClick shows it, and only while the video is
        // playing.
        pauseButton = ViewUtils.createImageView(context, ad.video.pauseButtonUrl, standardSize, Gravity.CENTER, 0, 0, 0, 0);
        if (pauseButton != null) {
            pauseButton.setVisibility(GONE);
            pauseButton.setOnClickListener(this::onPauseClick);
        }

        List<String> pipTypes = Arrays.asList("BOTTOMSHEET", "MODAL", "PIPVIDEO", "FULLPAGECONTENT");
        // Steps of the listed types size the sound icons with minPipIconSize; all other steps use
        // the 40 dp standard size.
        int size =  pipTypes.contains(adInfo.stepType) ? (int) ViewUtils.dpToPx(ad.video.minPipIconSize) : standardSize;

// Unmute button (acts as "mute") at bottom-right (calls mute)
        muteButton = ViewUtils.createImageView(context, ad.video.unmuteUrl, size, Gravity.BOTTOM | Gravity.RIGHT,
                0, (int) ViewUtils.dpToPx(ad.video.pipIconMargin), (int) ViewUtils.dpToPx(ad.video.pipIconMargin), 0);
        if (muteButton != null) {
            // Both sound icons start invisible; the first rendered frame decides which one to
            // show.
            muteButton.setVisibility(INVISIBLE);
            muteButton.setOnClickListener(this::onMuteClick);
        }

// Mute button (acts as "unmute") at bottom-right (calls unmute)
        unmuteButton = ViewUtils.createImageView(context, ad.video.muteUrl, size, Gravity.BOTTOM | Gravity.RIGHT,
                0, (int) ViewUtils.dpToPx(ad.video.pipIconMargin), (int) ViewUtils.dpToPx(ad.video.pipIconMargin), 0);
        if (unmuteButton != null) {
            unmuteButton.setVisibility(INVISIBLE);
            unmuteButton.setOnClickListener(this::onUnmuteClick);
        }

        // Video player
        boolean resizeMode = ad.width == -1 && ad.height == -1;
        // The fourth argument is true only for PIPVIDEO steps; stepType must be non-null here.
        videoPlayer = new VideoPlayerView(context, null, resizeMode, adInfo.stepType.equals("PIPVIDEO"), videoListener);
        videoPlayer.setHeightVideo(ad.video.pipOffsetY);
        videoPlayer.setWidthVideo(ad.video.pipOffsetX);
        videoPlayer.setLayoutParams(params);

        final String videoUrl = VideoConfig.getVideoUrl(ad);
        // HLS URLs are streamed directly; other URLs play from the local file path returned by
        // getStoryVideoFile.
        if(VideoConfig.isHlsUrl(videoUrl))
            videoPlayer.setVideoURI(Uri.parse(videoUrl));
        else
        {
            final String path = ViewUtils.getStoryVideoFile(context,videoUrl);
            if (videoUrl != null)
                videoPlayer.setVideoURI(Uri.fromFile(new File(path)));
        }

        videoPlayer.setClipToOutline(true);

        // With autoplay the play icon stays hidden; otherwise it is shown so the user can start
        // playback.
        if (ad.video.autoplay) {
            videoPlayer.play();
            if (playButton != null) {
                playButton.setVisibility(GONE);
            }
        } else if (playButton != null) {
            playButton.setVisibility(VISIBLE);
        }

        // Children stack in the order they are added, so the loader, pip view and icons added
        // after this draw above the video.
        addView(videoPlayer);

        // The loader is added only for a non-empty animation reference, and it stays visible until
        // the player reports ready.
        if (!ad.video.loadingLottie.isEmpty()) {
            lottieView = new LottieAnimationView(getContext());

            lottieView.setRepeatCount(-1); // loop indefinitely

            LottieCache.loadAnimationInto(context, lottieView, ad.video.loadingLottie);

            LayoutParams lottieParams = new LayoutParams((int) ViewUtils.dpToPx(ad.video.loaderSize), (int) ViewUtils.dpToPx(ad.video.loaderSize));
            lottieParams.gravity = Gravity.CENTER;
            lottieView.setLayoutParams(lottieParams);
            lottieView.playAnimation();
            addView(lottieView);
        }

        // Background videos get no play or pause icons and no root click handler. The pip view is
        // added hidden and appears on the first frame, except for PIPVIDEO steps.
        if (ad.video.isBackground) {
            if(pipView != null)
                addView(pipView);
            if(pipView != null)
                pipView.setVisibility(INVISIBLE);
            // The sound icons are added only when enabled, when both exist, and when the step is
            // one of the pip types; the same rule holds in the other branch.
            if (ad.video.showMuteButton && muteButton != null && unmuteButton != null  && pipTypes.contains(adInfo.stepType)) {
                addView(muteButton);
                addView(unmuteButton);
            }
        } else {

            if (playButton != null && pauseButton != null) {
                addView(playButton);
                addView(pauseButton);
            }

            if (ad.video.showMuteButton && muteButton != null && unmuteButton != null  && pipTypes.contains(adInfo.stepType)) {
                addView(muteButton);
                addView(unmuteButton);
            }

            // Tapping the overlay itself shows the play or pause icon through onRootClick.
            this.setOnClickListener(this::onRootClick);
        }

        videoPlayer.setVideoStatusListener(new VideoPlayerView.VideoStatusListener() {
            @Override
            public void onReady() {
                if (lottieView != null)
                    lottieView.setVisibility(GONE);
            }

            @Override
            public void onBuffering() {
                if (lottieView != null)
                    lottieView.setVisibility(VISIBLE);
            }
        });

        videoPlayer.setOnPlayerListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                DebugLog.logMessage("[HLS] First Frame Rendered");
                try {
                    // Removing itself makes this listener act on the first rendered frame only.
                    videoPlayer.getExoPlayer().removeListener(this);

                    if (pipView != null && ad.video.isBackground && !adInfo.stepType.equals("PIPVIDEO"))
                        pipView.setVisibility(VISIBLE);

                    if (playButton != null)
                        playButton.setVisibility(GONE);

                    if (ad.video.repeat)
                        videoPlayer.getExoPlayer().setRepeatMode(2); // repeat all

                    if (muteButton != null && unmuteButton != null) {
                        // defaultMute sets the starting sound state; the icon left visible is the
                        // one that switches away from that state.
                        if (ad.video.defaultMute) {
                            videoPlayer.mute();
                            muteButton.setVisibility(GONE);
                            unmuteButton.setVisibility(VISIBLE);
                        } else {
                            videoPlayer.unmute();
                            muteButton.setVisibility(VISIBLE);
                            unmuteButton.setVisibility(GONE);
                        }
                    }

                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        });

    }


    public final void onPlayClick(View view) {
        // Ignored while the video is already playing; hides both icons so the video is
        // unobstructed.
        if (!videoPlayer.isPlaying2()) {
            videoPlayer.play();
            playButton.setVisibility(GONE);
            pauseButton.setVisibility(GONE);
        }
    }

    /**
     * Called two seconds after onRootClick shows the pause icon, so that icon goes away again.
     */
    public final void hidePauseButton() {
        pauseButton.setVisibility(GONE);
    }

    public final void onPauseClick(View view) {
        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause();
            pauseButton.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
        }

    }
    public final void positionMuteButtonsOffset(){
        // This positions the mute/unmute buttons in a bigger size when the pip view is present
        int size = (int) ViewUtils.dpToPx(ad.video.maxPipIconSize);
        // Uses maxPipIconSize and adds offsetY to one margin, so the icons move clear of the pip
        // view.
        ViewUtils.setSizeAndMargins(muteButton, size , 0, (int) ViewUtils.dpToPx(ad.video.pipIconMargin),(int) ViewUtils.dpToPx(ad.video.pipIconMargin) + offsetY, 0);
        ViewUtils.setSizeAndMargins(unmuteButton, size, 0, (int) ViewUtils.dpToPx(ad.video.pipIconMargin),(int) ViewUtils.dpToPx(ad.video.pipIconMargin) + offsetY, 0);
    }

    public final void onMuteClick(View v) {
        if(trackingListener != null) {
            // Reports the tap to the tracking listener, when one is set, before the sound state
            // changes.
            trackingListener.onAction(
                    adInfo.stepId,
                    "MUTE",
                    "MUTE",
                    null,
                    "ANDROID",
                    false,
                    false
            );
        }
        videoPlayer.mute();
        muteButton.setVisibility(INVISIBLE);
        unmuteButton.setVisibility(VISIBLE);
    }

    public final void positionMuteButtons()
    {
        // This positions the mute/unmute buttons in a normal size when the pip view is not present
        int size = (int) ViewUtils.dpToPx(ad.video.minPipIconSize);
        // Restores minPipIconSize and the plain margin, without offsetY.
        ViewUtils.setSizeAndMargins(muteButton, size , 0, (int) ViewUtils.dpToPx(ad.video.pipIconMargin),(int) ViewUtils.dpToPx(ad.video.pipIconMargin), 0);
        ViewUtils.setSizeAndMargins(unmuteButton, size, 0, (int) ViewUtils.dpToPx(ad.video.pipIconMargin),(int) ViewUtils.dpToPx(ad.video.pipIconMargin),0);
    }

    public final void onUnmuteClick(View v) {
        if(trackingListener != null) {
            trackingListener.onAction(
                    adInfo.stepId,
                    "UNMUTE",
                    "UNMUTE",
                    null,
                    "ANDROID",
                    false,
                    false
            );
        }
        videoPlayer.unmute();
        muteButton.setVisibility(VISIBLE);
        unmuteButton.setVisibility(GONE);
    }


    public final void onRootClick(View v) {
        // Taps are ignored while either icon is missing or already visible, so a second tap cannot
        // flip the icon.
        if (playButton == null || pauseButton == null || playButton.getVisibility() == VISIBLE || pauseButton.getVisibility() == VISIBLE) {
            return;
        }

        // A paused video shows the play icon until it is tapped; a playing video shows the pause
        // icon for 2000 ms.
        if (!videoPlayer.isPlaying2()) {
            playButton.setVisibility(VISIBLE);
            pauseButton.setVisibility(GONE);
            playButton.bringToFront();
        } else {
            pauseButton.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
            pauseButton.bringToFront();
            postDelayed(VideoOverlayView.this::hidePauseButton, 2000);
        }
    }

    public void setState(boolean state){
        this.state = state;


        // Only PIPVIDEO steps that have a pip view react; for other steps the state is just
        // stored.
        if (pipView == null || !adInfo.stepType.equals("PIPVIDEO"))
            return;

        if (state) {
            pipView.setVisibility(VISIBLE);

            // A pip view shorter than the screen raises offsetY to at least its height, so an
            // offsetY of 240 with a 600 px pip view becomes 600, while a full-height pip view
            // leaves offsetY unchanged.
            if (pipView.getHeight() != ViewUtils.getScreenHeight())
                offsetY = Math.max(offsetY, pipView.getHeight());
            // Posted so that the icons are resized after the pending layout of the newly shown pip
            // view.
            if(muteButton != null && unmuteButton != null)
                muteButton.post(this::positionMuteButtonsOffset);
        } else {
            pipView.setVisibility(INVISIBLE);
            if(muteButton != null && unmuteButton != null)
                muteButton.post(this::positionMuteButtons);
        }
        invalidate();
        requestLayout();
    }

}
