/*
 * Builds the video view of an in-app nudge and wires its playback, sizing and error handling.
 * getView resolves the component's url to a Uri and reads the video's width, height and audio flag
 * through getVideoMeta. It then sizes a VideoPlayerView inside a FrameLayout and lays an overlay
 * from getVideoController on top, with play/pause buttons and, for videos with audio, mute/unmute
 * buttons. All buttons and listeners act on the single videoController, and the MediaPlayer handed
 * over in the prepared callback is kept so later mute toggles can change its volume. A playback
 * error dismisses the nudge and logs an impression failure on the SDK's task handler.
 */
package app.nudge

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.inapp4.InAppSdkRegistry
import app.inapp4.toInAppConfigMeta
import app.sdk.Dimension
import components.VideoComponent
import enums.ControlType
import enums.DisplaySize
import enums.ParentOrientation
import exceptions.InAppException
import exceptions.VideoUrlException
import inapp.UrlResolver
import listeners.VideoPlaybackListener
import model.InAppWidget
import model.VideoMetadata
import model.WidgetBuilderMeta
import player.VideoPlayerView
import res.IconResources
import sizing.DimensionCalculator

/**
 * Nudge builder for a widget whose component is a video; sizing follows the campaign style and the
 * video's own aspect ratio.
 */
internal class VideoNudgeBuilder(widgetBuilderMeta: WidgetBuilderMeta, val inAppWidget: InAppWidget) :
    ResizeableNudgeBuilder(widgetBuilderMeta) {

    private val tag = "InApp_9.4.0_VideoNudgeBuilder"

    /**
     * One player view per builder, shared by every button, listener and sizing step below.
     */
    private val videoController = VideoPlayerView(meta.sdkInstance, meta.context)

    /**
     * Assigned only in the prepared callback, so updateVolume does nothing before the player is
     * prepared.
     */
    private lateinit var mediaPlayer: MediaPlayer

    private val urlResolver = UrlResolver(meta.context, meta.sdkInstance)

    /**
     * The unchecked cast runs at construction, so a widget whose component is not a VideoComponent
     * throws ClassCastException before any view is built.
     */
    private val videoComponent = inAppWidget.component as VideoComponent

    /**
     * Returns a full-size overlay FrameLayout holding the controls; it starts GONE and is shown
     * later through showMediaController.
     */
    private fun getVideoController(
        parentContainer: RelativeLayout,
        videoContainer: FrameLayout,
        metadata: VideoMetadata,
        displaySize: DisplaySize
    ): FrameLayout {
        meta.sdkInstance.logger.log {
            "$tag getVideoController() : Will create video controller"
        }
        val mediaController = FrameLayout(meta.context)
        // Play and pause share the centre spot and both start hidden; the playback listener below
        // decides which one is visible.
        val playButton = createControllerButton(
            Gravity.CENTER, IconResources.Icons.play
        )
        playButton.setOnClickListener { videoController.start() }
        playButton.visibility = View.GONE
        playButton.contentDescription =
            videoComponent.accessibility[ControlType.PLAY]?.contentDescription
        mediaController.addView(playButton)

        val pauseButton = createControllerButton(
            Gravity.CENTER, IconResources.Icons.pause
        )
        pauseButton.contentDescription =
            videoComponent.accessibility[ControlType.PAUSE]?.contentDescription
        pauseButton.setOnClickListener { videoController.pause() }
        pauseButton.visibility = View.GONE
        mediaController.addView(pauseButton)

        videoController.setVideoPlaybackListener(object : VideoPlaybackListener {
            override fun onStart() {
                // Switches to the pause button only if the player really reports playing, so a
                // start callback that did not lead to playback leaves the buttons as they are.
                if (!videoController.isPlaying()) return
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }

            override fun onPause() {
                // Mirror of onStart: the play button is shown only once the player is no longer
                // playing.
                if (videoController.isPlaying()) return
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        })

        // audio controller
        if (metadata.hasAudio) {
            // Mute and unmute share the bottom-start corner; without audio in the metadata neither
            // button is created.
            val muteButton = createControllerButton(
                Gravity.START or Gravity.BOTTOM, IconResources.Icons.mute

            )
            muteButton.contentDescription =
                videoComponent.accessibility[ControlType.MUTE]?.contentDescription
            val unmuteButton = createControllerButton(
                Gravity.START or Gravity.BOTTOM,
                IconResources.Icons.unmute
            )
            unmuteButton.contentDescription =
                videoComponent.accessibility[ControlType.UNMUTE]?.contentDescription
            // The button with the mute icon unmutes when clicked, and the unmute-icon button
            // mutes; each click applies the new state to the MediaPlayer volume and then swaps the
            // buttons.
            muteButton.setOnClickListener {
                videoController.setMute(false)
                updateVolume()
                handleAudioController(false, muteButton, unmuteButton)
            }
            unmuteButton.setOnClickListener {
                videoController.setMute(true)
                updateVolume()
                handleAudioController(true, muteButton, unmuteButton)
            }
            mediaController.addView(muteButton)
            mediaController.addView(unmuteButton)
            // Puts the pair into the same state as after clicking unmuteButton, which matches the
            // muted state that updateVolume applies once the player is prepared.
            handleAudioController(true, muteButton, unmuteButton)
        }

        // Receives the video's own dimension from the metadata, not the adjusted view size
        // computed in getView.
        addMediaControllers(
            parentContainer,
            videoContainer,
            metadata.dimension,
            displaySize,
            mediaController,
            videoController,
        )

        val controllerParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        mediaController.layoutParams = controllerParams
        controllerParams.gravity = Gravity.CENTER
        mediaController.visibility = View.GONE
        meta.sdkInstance.logger.log {
            "$tag getVideoController() : completed"
        }
        return mediaController
    }

    /**
     * Reads size and audio flag from the media itself; any failure, including the inner
     * width/height checks and a non-numeric value in toInt, is rethrown as one InAppException with
     * a generic message.
     */
    @Throws(InAppException::class)
    private fun getVideoMeta(videoUri: Uri): VideoMetadata {
        meta.sdkInstance.logger.log {
            "$tag getVideoMeta() : uri: $videoUri"
        }
        val metaRetriever = MediaMetadataRetriever()
        val videoMeta: VideoMetadata

        try {
            metaRetriever.setDataSource(meta.context, videoUri)
            val width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            if (width == null) throw InAppException("unable to parse video width")
            val height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            if (height == null) throw InAppException("unable to parse video height")
            // A missing audio key gives null, and Kotlin's nullable equals returns false for it,
            // so the video is treated as silent.
            val hasAudio = metaRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO
            ).equals("yes", true)
            videoMeta = VideoMetadata(Dimension(width.toInt(), height.toInt()), hasAudio)
            meta.sdkInstance.logger.log {
                "$tag getVideoMeta() : metadata: $videoMeta"
            }
        } catch (e: Throwable) {
            meta.sdkInstance.logger.log(1, e) {
                "$tag unable to fetch video dimensions"
            }
            throw InAppException("unable to fetch video dimensions")
        } finally {
            // Runs on both the success and the failure path, so the retriever is released even
            // when the exception is rethrown.
            metaRetriever.release()
        }
        return videoMeta
    }

    /**
     * Maps the player view's mute flag onto the MediaPlayer: volume 0 on both channels when muted,
     * 1 otherwise.
     */
    private fun updateVolume() {
        if (!::mediaPlayer.isInitialized) return
        val isMute = videoController.isMute()

        meta.sdkInstance.logger.log {
            "$tag updateVolume(): will try to update the media state to isMute=$isMute"
        }
        if (isMute) {
            mediaPlayer.setVolume(0F, 0F)
        } else {
            mediaPlayer.setVolume(1F, 1F)
        }
        meta.sdkInstance.logger.log {
            "$tag updateVolume(): updated media state to isMute=$isMute"
        }
    }

    @Throws(InAppException::class, VideoUrlException::class)
    override fun getView(
        parentOrientation: ParentOrientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: Dimension
    ): View {
        meta.sdkInstance.logger.log {
            "$tag createView() : Will create video widget: $inAppWidget"
        }
        val nudgeDisplaySize = nudgeStyle
        currentDisplaySize = height

        val videoContainer = FrameLayout(meta.context)
        // A null url is passed on as an empty string; when the resolver returns no Uri, getView
        // stops with VideoUrlException before any listener or view is set up.
        val videoUri = urlResolver.resolve(
            videoComponent.url ?: "",
            meta.campaign.campaignId
        ) ?: throw VideoUrlException("Error while fetching video from url: ${videoComponent.url}")

        // Logs the error codes, then on the task handler dismisses this campaign's in-app from
        // primaryContainerLayout and logs an impression stage failure; any exception there is only
        // logged.
        videoController.setOnErrorListener { _, what, extra ->
            meta.sdkInstance.logger.log(1) {
                "$tag createView(): onErrorListener(): error type:$what, extra: $extra"
            }
            meta.sdkInstance.taskHandler.executeRunnable {
                try {
                    meta.sdkInstance.logger.log(1) {
                        "$tag createView(): onErrorListener(): handling error"
                    }
                    val viewEngine = InAppSdkRegistry.getControllerForInstance(meta.sdkInstance).getViewHandler()
                    val configMeta = meta.campaign.toInAppConfigMeta(meta.sdkInstance)
                    meta.sdkInstance.logger.log {
                        "$tag createView(): onErrorListener(): dismiss ${meta.campaign.campaignId}"
                    }
                    viewEngine.dismissInApp(
                        meta.context, configMeta, primaryContainerLayout
                    )
                    InAppSdkRegistry.getDeliveryLoggerForInstance(meta.sdkInstance)
                        .logImpressionStageFailure(meta.campaign, "IMP_VDO_LOAD_FLR")
                } catch (e: Throwable) {
                    meta.sdkInstance.logger.log(1, e) {
                        "$tag createView(): onErrorListener(): "
                    }
                }
            }
            // Returns true to report the error as handled by this listener.
            return@setOnErrorListener true
        }
        meta.sdkInstance.logger.log {
            "$tag createView(): videoUri: $videoUri"
        }
        // The Uri is set before the metadata is read, so a getVideoMeta failure leaves the player
        // pointed at a video whose view is never returned.
        videoController.setVideoURI(videoUri)
        val videoMeta = getVideoMeta(videoUri)
        // Starts from the minimised size and derives height from the video's ratio with integer
        // math, multiplying before dividing: a 1920x1080 video at width 900 gives 1080*900/1920 =
        // 506.
        val adjustedDimension = DimensionCalculator.minimised(meta.style.width, nudgeDisplaySize)
        meta.sdkInstance.logger.log {
            "$tag createView(): Campaign Dimension: $adjustedDimension"
        }
        meta.sdkInstance.logger.log {
            "$tag createView(): Video Dimension: ${videoMeta.dimension}"
        }
        when (currentDisplaySize) {
            DisplaySize.FULLSCREEN -> {
                val fullScreenDimension = DimensionCalculator.fullScreen(meta.style, nudgeDisplaySize)

                meta.sdkInstance.logger.log {
                    "$tag createView(): fullScreen dimension: ${fullScreenDimension}"
                }
                // Fullscreen takes the fullscreen width and keeps the video's ratio for height.
                adjustedDimension.width = fullScreenDimension.width
                adjustedDimension.height =
                    videoMeta.dimension.height * adjustedDimension.width / videoMeta.dimension.width
            }

            DisplaySize.MINIMISED -> {
                meta.sdkInstance.logger.log {
                    "$tag createView(): setting displaySize: minimised"
                }
                adjustedDimension.height =
                    videoMeta.dimension.height * adjustedDimension.width / videoMeta.dimension.width
            }
        }
        meta.sdkInstance.logger.log {
            "$tag createView(): final computed dimension: ${adjustedDimension}"
        }
        // Only the width is reduced by toExclude, after height was computed, so a 900x506 view
        // with 100 to exclude becomes 800x506.
        adjustedDimension.width = adjustedDimension.width - toExclude.width
        val videoParams = FrameLayout.LayoutParams(
            adjustedDimension.width,
            adjustedDimension.height
        )
        videoParams.gravity = Gravity.CENTER
        videoController.layoutParams = videoParams
        videoContainer.addView(videoController)


        // Built before the prepared listener because that listener, the tap handler and the
        // completion handler all use the returned overlay.
        val videoControllerView = getVideoController(
            primaryContainerLayout,
            videoContainer,
            videoMeta,
            currentDisplaySize
        )
        // On prepare: crops to fill the view, keeps the MediaPlayer so updateVolume can act,
        // applies the current mute state, shows the controls and then resizes from the dimensions
        // the player reports.
        videoController.setOnPreparedListener { mp ->
            meta.sdkInstance.logger.log {
                "$tag createView(): onPrepareListener(): currentPosition= ${mp.currentPosition} videoHeight= ${mp.videoHeight} videoWidth= ${mp.videoWidth} aspectRatio= ${mp.videoWidth.toFloat() / mp.videoHeight}"
            }
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            mediaPlayer = mp
            updateVolume()
            showMediaController(videoControllerView, true)
            when (currentDisplaySize) {
                DisplaySize.FULLSCREEN -> {
                    val fullScreenDimension = DimensionCalculator.fullScreen(meta.style, nudgeDisplaySize)
                    videoController.layoutParams.width = fullScreenDimension.width
                    // Height follows the player's own ratio at fullscreen width, replacing the
                    // estimate made from the metadata.
                    videoController.layoutParams.height =
                        fullScreenDimension.width * mp.videoHeight / mp.videoWidth
                    meta.sdkInstance.logger.log {
                        "$tag createView(): onPrepareListener(): fullscreen dimensions: $fullScreenDimension"
                    }
                }

                DisplaySize.MINIMISED -> {
                    val minSize = DimensionCalculator.minimised(meta.style.width, nudgeDisplaySize)
                    // The layout width ends as the full minimised width again: minimised 900 with
                    // 100 to exclude stores 800 in adjustedDimension but sets 900 on the view,
                    // while height keeps the earlier value.
                    adjustedDimension.width = minSize.width - toExclude.width
                    videoController.layoutParams.width =
                        adjustedDimension.width + toExclude.width
                    videoController.layoutParams.height = adjustedDimension.height
                    meta.sdkInstance.logger.log {
                        "$tag createView(): onPrepareListener(): minimised dimensions: $adjustedDimension"
                    }
                }
            }
            // Runs after either branch has changed the existing layoutParams in place.
            videoController.resetLayout()
        }

        // Tapping anywhere on the video calls showMediaController with true, the same as after
        // prepare.
        videoContainer.setOnClickListener {
            showMediaController(videoControllerView, true)
        }
        // On completion the player is paused and marked completed, and showMediaController is
        // called with false, unlike the true passed on prepare and on tap.
        videoController.setOnCompletionListener { p ->
            meta.sdkInstance.logger.log {
                "$tag createView(): setOnCompletion(): "
            }
            videoController.pause()
            videoController.markCompleted()
            showMediaController(videoControllerView, false)
        }

        videoContainer.addView(videoControllerView)

        val videoContainerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Weight and gravity only apply inside a LinearLayout parent; height wraps the player
        // view, so it follows the height set on videoController.
        videoContainerParams.weight = 0.9F
        videoContainerParams.gravity = Gravity.CENTER
        videoContainer.layoutParams = videoContainerParams
        meta.sdkInstance.logger.log {
            "$tag createView() : created widget: $inAppWidget"
        }
        return videoContainer
    }
}
