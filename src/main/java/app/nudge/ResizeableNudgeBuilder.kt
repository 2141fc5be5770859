/*
 * Builds the resize machinery shared by nudges that switch between a fullscreen and a minimised
 * display size. addMediaControllers attaches two overlapping controller buttons whose clicks start
 * startFullscreenAnimation or startMinimisedAnimation. Each of those asks createResizeAnimator for
 * an AnimatorSet that, over 300 ms, moves the outer containers through updateContainerDimension
 * and the media view through applyAnimatedDimension. Listener callbacks then set the final layout
 * params, swap which button is visible and report the change through displaySizeListener, which
 * handleBackgroundImage installs to toggle a background image. The audio and controller helpers
 * near the end toggle or fade views independently of resizing.
 */
package app.nudge

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import app.accessibility.Accessibility
import app.core.AttributePayloadBuilder
import app.dimension.DimensionCalculator
import app.enums.ControllerType
import app.enums.DisplaySize
import app.enums.ParentOrientation
import app.exceptions.CouldNotCreateViewException
import app.exceptions.InAppException
import app.focus.ContainerStyle
import app.inapp4.InAppUtils
import app.layout.LayoutUtils
import app.listeners.DisplaySizeListener
import app.model.WidgetBuilderMeta
import app.resources.R
import app.sdk.Dimension

// This class will encapsulate logic for displaySize providing required methods to work with resizeable nudges
internal abstract class ResizeableNudgeBuilder(widgetBuilderMeta: WidgetBuilderMeta) :
    NudgeBuilder(widgetBuilderMeta) {
    /**
     * Receives the start and end notifications sent by the notify methods; while it is null, which
     * it stays until handleBackgroundImage sets it, notifications are silently dropped.
     */
    protected var displaySizeListener: DisplaySizeListener? = null

    /**
     * Set only by the two start-animation methods, right after the animator starts and so before
     * it finishes; reading it before either has run throws UninitializedPropertyAccessException.
     */
    protected lateinit var currentDisplaySize: DisplaySize

    /**
     * Prefix put in front of every log message from this builder.
     */
    private val logTag = "InApp_9.4.0_ResizeableNudgeBuilder"

    /**
     * Creates the media view placed inside [mediaContainer].
     */
    @Throws(InAppException::class, CouldNotCreateViewException::class)
    abstract fun createMediaView(
        parentOrientation: ParentOrientation,
        mediaContainer: RelativeLayout,
        mediaDimension: Dimension
    ): View

    /**
     * Adds the media [ImageView] controllers like expand, shrink button to [controllerContainer].
     */
    protected fun addMediaControllers(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: Dimension,
        displaySize: DisplaySize,
        controllerContainer: FrameLayout,
        mediaView: View
    ) {
        // Both buttons are attached to controllerContainer here, and afterwards only their
        // visibility changes, so a resize never adds or removes views. createControllerButton
        // throws IllegalStateException when a drawable can't be decoded, which leaves this method
        // before any button is added.
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag addScreenControllers(): Will try to add displaySize controllers to media controller" }

        // Maximise and minimise buttons share the bottom-end corner and overlap; the code keeps
        // one VISIBLE and the other GONE so they act as a single toggle.
        val maximiseButtonImageView =
            createControllerButton(
                Gravity.BOTTOM or Gravity.END, R.drawable.ic_maximise
            )
        // A payload with no accessibility entry for this controller type yields null, leaving the
        // button without a content description.
        val maximiseAccessibility =
            widgetBuilderMeta.payload.accessibilityMap[ControllerType.MAXIMIZE] as Accessibility?
        maximiseButtonImageView.contentDescription =
            maximiseAccessibility?.text

        val minimiseButtonImageView =
            createControllerButton(
                Gravity.BOTTOM or Gravity.END, R.drawable.ic_minimise
            )
        val minimiseAccessibility =
            widgetBuilderMeta.payload.accessibilityMap[ControllerType.MINIMIZE] as Accessibility?
        minimiseButtonImageView.contentDescription =
            minimiseAccessibility?.text


        // Each click listener receives both buttons, so the animation it starts can hide the
        // pressed button and reveal the opposite one when it finishes.
        maximiseButtonImageView.setOnClickListener {
            startFullscreenAnimation(
                primaryContainer,
                mediaContainer,
                mediaDimension,
                mediaView,
                maximiseButtonImageView,
                minimiseButtonImageView,
                it
            )
        }
        controllerContainer.addView(maximiseButtonImageView)
        minimiseButtonImageView.setOnClickListener {
            startMinimisedAnimation(
                primaryContainer,
                mediaContainer,
                mediaDimension,
                mediaView,
                minimiseButtonImageView,
                maximiseButtonImageView,
                it
            )
        }
        controllerContainer.addView(minimiseButtonImageView)

        // show the button that switches away from the current display size
        when (displaySize) {
            DisplaySize.FULLSCREEN -> {
                minimiseButtonImageView.visibility = View.VISIBLE
                maximiseButtonImageView.visibility = View.GONE
            }

            DisplaySize.MINIMISED -> {
                minimiseButtonImageView.visibility = View.GONE
                maximiseButtonImageView.visibility = View.VISIBLE
            }
        }
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag addScreenControllers(): displaySize controllers added successfully. Default displaySize: $displaySize" }
    }

    /**
     * Animates the nudge to FULLSCREEN and records that size; the listener passes MINIMISED, the
     * size being left, to the start notification and FULLSCREEN to the end notification.
     */
    protected fun startFullscreenAnimation(
        primaryContainerLayout: RelativeLayout,
        resizeableViewContainerLayout: FrameLayout,
        mediaDimension: Dimension,
        mediaView: View,
        maximiseButtonImageView: ImageView,
        minimiseButtonImageView: ImageView,
        view: View
    ) {
        val displaySize = DisplaySize.FULLSCREEN
        val resizeAnimatorSet = createResizeAnimator(
            primaryContainerLayout, resizeableViewContainerLayout, mediaDimension, displaySize,
            mediaView
        )
        resizeAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                notifyDisplaySizeChangeStart(DisplaySize.MINIMISED)
            }

            // During the animation the heights were fixed pixel values; on completion the primary
            // container and the media container's parent switch to MATCH_PARENT so they fill their
            // parents, and TOP is OR-ed into the existing gravity rather than replacing it.
            override fun onAnimationEnd(animation: Animator) {
                val primaryContainerParams =
                    primaryContainerLayout.layoutParams as FrameLayout.LayoutParams
                primaryContainerParams.gravity = primaryContainerParams.gravity or Gravity.TOP
                primaryContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                primaryContainerLayout.layoutParams = primaryContainerParams

                val resizeableViewContainerParams =
                    (resizeableViewContainerLayout.parent as View).layoutParams
                resizeableViewContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                (resizeableViewContainerLayout.parent as View).layoutParams =
                    resizeableViewContainerParams

                maximiseButtonImageView.visibility = View.GONE
                minimiseButtonImageView.visibility = View.VISIBLE
                // Removing the listener from inside its own callback makes this end handler run
                // once for this set.
                resizeAnimatorSet.removeListener(this)
                notifyDisplaySizeChangeEnd(DisplaySize.FULLSCREEN)
                // re-apply the layout for inner media view to be centred horizontally and vertically.
                val mediaLayoutParams = mediaView.layoutParams as FrameLayout.LayoutParams
                mediaLayoutParams.gravity = Gravity.CENTER
                mediaView.layoutParams = mediaLayoutParams
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // start() returns at once, so currentDisplaySize already holds the target while the
        // animation is still running.
        resizeAnimatorSet.start()
        currentDisplaySize = displaySize
    }

    /**
     * Animates back to MINIMISED. Unlike startFullscreenAnimation, the primary container's params
     * are handed to LayoutUtils when the animation starts instead of being adjusted at the end,
     * and the start notification receives FULLSCREEN, the size being left.
     */
    protected fun startMinimisedAnimation(
        primaryContainerLayout: RelativeLayout,
        resizeableViewContainerLayout: FrameLayout,
        mediaDimension: Dimension,
        mediaView: View,
        minimiseButtonImageView: ImageView,
        maximiseButtonImageView: ImageView,
        view: View
    ) {
        val displaySize = DisplaySize.MINIMISED
        val resizeAnimatorSet = createResizeAnimator(
            primaryContainerLayout, resizeableViewContainerLayout, mediaDimension, displaySize,
            mediaView
        )
        resizeAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Hands the primary container's live FrameLayout params and the payload position
                // to LayoutUtils as the shrink begins; the cast throws ClassCastException if the
                // container's params are not FrameLayout params.
                LayoutUtils.updateContainerLayoutParams(
                    widgetBuilderMeta.sdkInstance,
                    primaryContainerLayout.layoutParams as FrameLayout.LayoutParams,
                    widgetBuilderMeta.payload.position
                )
                notifyDisplaySizeChangeStart(DisplaySize.FULLSCREEN)
            }

            // No container params are touched here, because updateContainerDimension already
            // leaves both heights at WRAP_CONTENT when animating toward MINIMISED.
            override fun onAnimationEnd(animation: Animator) {
                minimiseButtonImageView.visibility = View.GONE
                maximiseButtonImageView.visibility = View.VISIBLE
                resizeAnimatorSet.removeListener(this)
                notifyDisplaySizeChangeEnd(DisplaySize.MINIMISED)
                // re-apply the layout for inner media view to be centred horizontally and vertically.
                val mediaLayoutParams = mediaView.layoutParams as FrameLayout.LayoutParams
                mediaLayoutParams.gravity = Gravity.CENTER
                mediaView.layoutParams = mediaLayoutParams
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        resizeAnimatorSet.start()
        currentDisplaySize = displaySize
    }

    /**
     * Builds one controller button as a 48 by 48 dp square with 8 dp padding, converted to pixels
     * with densityScale and truncated; for a densityScale of 2.75 that is a 132 px square with 22
     * px padding.
     */
    private fun createControllerButton(gravity: Int, resourceId: Int): ImageView {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getControllerButton() : " }

        val imageBitmap =
            LayoutUtils.getBitmapFromResource(
                widgetBuilderMeta.sdkInstance,
                widgetBuilderMeta.context,
                resourceId
            )
        // A missing bitmap becomes an IllegalStateException, which propagates through
        // addMediaControllers to its caller.
        if (imageBitmap == null) {
            val exceptionMessage =
                "getControllerButton() : Couldn't create controller button, imageBitmap is null."
            throw IllegalStateException(exceptionMessage)
        }
        val imageView = ImageView(
            widgetBuilderMeta.context
        )
        val width = (48 * widgetBuilderMeta.densityScale).toInt()
        val dimension = Dimension(width, width)
        imageView.setImageBitmap(imageBitmap)
        val controllerLayoutParams = FrameLayout.LayoutParams(
            dimension.width,
            dimension.height
        )
        controllerLayoutParams.gravity = gravity
        val padding = (8 * widgetBuilderMeta.densityScale).toInt()
        imageView.setPadding(padding, padding, padding, padding)
        imageView.layoutParams = controllerLayoutParams
        imageView.isClickable = true
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getControllerButton() : completed" }
        return imageView
    }

    /**
     * Returns the primary container's configured display size; throws InAppException when the
     * style leaves it null, so callers always get a non-null value.
     */
    protected fun getDisplaySize(): DisplaySize {
        val containerStyle =
            getContainerStyle()
        return if (containerStyle.getDisplaySize() != null) {
            containerStyle.getDisplaySize()!!
        } else {
            throw InAppException("'displaySize' is not defined for primary container.")
        }
    }

    /**
     * The cast throws ClassCastException when the primary container's style is not a
     * ContainerStyle, and so does every method that calls this.
     */
    protected fun getContainerStyle(): ContainerStyle =
        widgetBuilderMeta.payload.primaryContainer.style as ContainerStyle

    /**
     * Builds the resize AnimatorSet from two animators that both run from 0 to 1: one moves the
     * containers from their current size to the target display size, the other moves the media
     * view between its minimised and fullscreen boxes.
     */
    @Throws(InAppException::class)
    private fun createResizeAnimator(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: Dimension,
        displaySize: DisplaySize,
        mediaView: View
    ): AnimatorSet {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getResizeValueAnimator(): will try build animator according to displaySize=$displaySize" }
        val nudgeStyle = widgetBuilderMeta.payload.primaryContainer
        // The start size is taken from the current layout params rather than from measurement;
        // only a WRAP_CONTENT height is swapped for a measured value below.
        val initialViewDimension =
            Dimension(
                primaryContainerLayout.layoutParams.width,
                primaryContainerLayout.layoutParams.height
            )

        // a WRAP_CONTENT height is replaced by the measured height of the container.
        if (initialViewDimension.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Makes the interpolation start from a real pixel height rather than from the negative
            // WRAP_CONTENT constant.
            initialViewDimension.height = InAppUtils.getViewSize(primaryContainerLayout).height
        }
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getResizeValueAnimator(): initial view dimension=$initialViewDimension" }

        // The fullscreen media box keeps the width DimensionCalculator gives for the nudge style,
        // and its height is recomputed below to preserve the media's aspect ratio.
        val fullscreenMediaDimension =
            DimensionCalculator.getFullscreenDimension(
                widgetBuilderMeta.viewCreationMeta,
                nudgeStyle.style
            )
        // Integer arithmetic with the multiplication done first: 1280x720 media shown 1080 wide
        // gets 720 * 1080 / 1280 = 607. mediaDimension.width must be non-zero, or this throws
        // ArithmeticException, and the product has to fit in an Int.
        fullscreenMediaDimension.height = mediaDimension.height * fullscreenMediaDimension.width / mediaDimension.width
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getResizeValueAnimator(): fullscreen video dimension=$fullscreenMediaDimension" }

        val minimisedMediaDimension =
            DimensionCalculator.getMinimisedDimension(
                widgetBuilderMeta.viewCreationMeta.deviceDimensions,
                nudgeStyle.style
            )
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getResizeValueAnimator(): minimised video dimension=$minimisedMediaDimension" }
        // Applies the same aspect-ratio rule to the minimised box. The dimension logged just above
        // still shows the height from DimensionCalculator, because this line replaces it
        // afterwards.
        minimisedMediaDimension.height = mediaDimension.height * minimisedMediaDimension.width / mediaDimension.width

        // Picks the container's end size by the requested display size: FULLSCREEN asks
        // DimensionCalculator with viewCreationMeta, and MINIMISED asks with only the device
        // dimensions.
        val targetViewDimension = when (displaySize) {
            DisplaySize.FULLSCREEN -> DimensionCalculator.getFullscreenDimension(
                widgetBuilderMeta.viewCreationMeta,
                nudgeStyle.style
            )

            DisplaySize.MINIMISED -> DimensionCalculator.getMinimisedDimension(
                widgetBuilderMeta.viewCreationMeta.deviceDimensions,
                nudgeStyle.style
            )
        }
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getResizeValueAnimator(): target view dimension=$targetViewDimension" }
        // Each frame passes animatedFraction, the progress after the interpolator, to
        // updateContainerDimension. The start dimension is captured once, when the set is built,
        // so layout changes during the animation don't move the starting point.
        val cardResizeAnimator =
            ValueAnimator.ofFloat(
                0f, 1f
            ).apply {
                addUpdateListener { animation ->
                    updateContainerDimension(
                        primaryContainerLayout,
                        mediaContainer,
                        initialViewDimension,
                        targetViewDimension,
                        animation.animatedFraction,
                        displaySize
                    )
                }
            }
        // The media always animates between the two computed media boxes rather than from its
        // current size: toward FULLSCREEN it goes from minimised to fullscreen, and toward
        // MINIMISED the reverse.
        val mediaResizeAnimator =
            ValueAnimator.ofFloat(
                0f, 1f
            ).apply {
                addUpdateListener { animator ->
                    when (displaySize) {
                        DisplaySize.FULLSCREEN -> {
                            applyAnimatedDimension(
                                mediaView,
                                minimisedMediaDimension, fullscreenMediaDimension,
                                animator.animatedFraction
                            )
                        }

                        DisplaySize.MINIMISED -> {
                            applyAnimatedDimension(
                                mediaView,
                                fullscreenMediaDimension,
                                minimisedMediaDimension, animator.animatedFraction
                            )
                        }
                    }
                }
            }
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag getResizeValueAnimator(): completed" }
        // Both animators play together. The interpolator and the 300 ms duration set on the set
        // are applied to each child, so container and media stay in step frame by frame.
        return AnimatorSet().apply {
            playTogether(cardResizeAnimator, mediaResizeAnimator)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
        }
    }

    /**
     * Interpolates linearly between two media sizes and truncates to whole pixels; with a start of
     * 480x270, a target of 1080x607 and a value of 0.5, the view gets 780x438.
     */
    private fun applyAnimatedDimension(
        mediaView: View,
        startMediaDimension: Dimension,
        targetMediaDimension: Dimension,
        value: Float
    ) {
        val currentWidth = (startMediaDimension.width + (targetMediaDimension.width - startMediaDimension.width) * value).toInt()
        val currentHeight = (startMediaDimension.height + (targetMediaDimension.height - startMediaDimension.height) * value).toInt()
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag updateViewAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight" }

        val mediaLayoutParams =
            mediaView.layoutParams as FrameLayout.LayoutParams
        // Gravity is set to CENTER again on every frame so the media stays centred inside its
        // FrameLayout while it changes size; assigning layoutParams back requests a new layout.
        mediaLayoutParams.gravity = Gravity.CENTER
        mediaLayoutParams.width = currentWidth
        mediaLayoutParams.height = currentHeight
        mediaView.layoutParams = mediaLayoutParams
    }

    /**
     * Open so subclasses can add their own reactions; with no listener set, both notify methods do
     * nothing.
     */
    open fun notifyDisplaySizeChangeStart(displaySize: DisplaySize) {
        this.displaySizeListener?.onDisplaySizeChangeStart(displaySize)
    }

    open fun notifyDisplaySizeChangeEnd(displaySize: DisplaySize) {
        this.displaySizeListener?.onDisplaySizeChangeEnd(displaySize)
    }

    /**
     * Shows the audio-off button while muted and the audio-on button otherwise, always leaving the
     * other one GONE.
     */
    protected fun handleAudioController2(
        isMuted: Boolean,
        audioOffButton: View,
        audioOnButton: View
    ) {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "${logTag} handleAudioController(): isMute=$isMuted" }
        if (isMuted) {
            audioOffButton.visibility = View.VISIBLE
            audioOnButton.visibility = View.GONE
        } else {
            audioOffButton.visibility = View.GONE
            audioOnButton.visibility = View.VISIBLE
        }
    }

    /**
     * Fades a controller in and, when autoHide is on and accessibility is not enabled, fades it
     * out again 1500 ms later.
     */
    protected fun showMediaController2(
        controllerView: View,
        autoHide: Boolean
    ) {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "${logTag} showMediaController(): " }
        // When the controller is already visible, no show animation is restarted and no second
        // hide is scheduled.
        if (controllerView.visibility == View.VISIBLE) {
            return
        }
        val animation: Animation = AnimationUtils.loadAnimation(widgetBuilderMeta.context, R.anim.show_controller)
        animation.duration = 300
        // fillAfter keeps the end state of the show animation applied after it finishes.
        animation.fillAfter = true
        controllerView.animation = animation
        controllerView.visibility = View.VISIBLE

//        hide media controller container layout after 1.5 seconds of display,
//        do not hide media controller if running in accessibility mode.
        if (autoHide && !AttributePayloadBuilder.isAccessibilityEnabled(
                widgetBuilderMeta.context
            )
        ) {
            // The catch covers only the scheduling call; the delayed hide itself runs later,
            // outside this try.
            try {
                val millisAfterMediaControllerHide = 1500L
                controllerView.postDelayed({
                    // Skips the hide when something else already set the view to GONE during the
                    // delay, so the hide animation doesn't play a second time.
                    if (controllerView.visibility == View.GONE) {
                        return@postDelayed
                    }
                    val animation: Animation = AnimationUtils.loadAnimation(widgetBuilderMeta.context, R.anim.hide_controller)
                    animation.duration = 300
                    // fillAfter is false so the hide animation's final transformation is not kept
                    // once it ends.
                    animation.fillAfter = false
                    controllerView.animation = animation
                    controllerView.visibility = View.GONE
                }, millisAfterMediaControllerHide)
            } catch (t: Throwable) {
                widgetBuilderMeta.sdkInstance.logger.logWithDefaults(1, t) { "${logTag} showMediaController(): " }
            }
        }
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "${logTag} showMediaController(): completed" }
    }

    /**
     * Updates the sizes of [primaryContainerLayout], [resizeableViewContainerLayout] and its parent between [initialDimension] and [targetDimension] for the fraction provided in [progress].
     * @param [currentDisplaySize] The display size being animated to; unless it is fullscreen the heights of the parent and of [primaryContainerLayout] are set to WRAP_CONTENT.
     */
    private fun updateContainerDimension(
        primaryContainerLayout: RelativeLayout,
        resizeableViewContainerLayout: FrameLayout,
        initialDimension: Dimension,
        targetDimension: Dimension,
        progress: Float,
        currentDisplaySize: DisplaySize
    ) {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag updateContainerAnimatedDimension(): will update the dimension for fraction=$progress and animating to displaySize: $currentDisplaySize" }
        // Interpolates width and height linearly from initialDimension to targetDimension and
        // truncates; for example, 300 to 1080 wide at progress 0.25 gives 495. The media container
        // always takes both values.
        val currentWidth = (initialDimension.width + (targetDimension.width - initialDimension.width) * progress).toInt()
        val currentHeight = (initialDimension.height + (targetDimension.height - initialDimension.height) * progress).toInt()
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag updateContainerAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight" }
        val resizeableViewContainerParams =
            resizeableViewContainerLayout.layoutParams
        resizeableViewContainerParams.width = currentWidth
        resizeableViewContainerParams.height = currentHeight

        // the parent follows the animated height only when animating to fullscreen.
        val parentParams = (resizeableViewContainerLayout.parent as View).layoutParams
        // The widths of all three views always follow the animation; the heights that follow only
        // do so toward FULLSCREEN.
        parentParams.width = currentWidth
        if (currentDisplaySize == DisplaySize.FULLSCREEN)
            parentParams.height = currentHeight
        else
            parentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        val primaryContainerLayoutParams =
            primaryContainerLayout.layoutParams
        primaryContainerLayoutParams.width = currentWidth

        // Toward MINIMISED, WRAP_CONTENT lets the primary container's height come from its content
        // rather than from the interpolated value.
        if (currentDisplaySize == DisplaySize.FULLSCREEN) {
//            resize height along with width
            primaryContainerLayoutParams.height = currentHeight
        } else {
            primaryContainerLayoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag updateContainerAnimatedDimension(): updated dimensions for fraction=$progress and animating to displaySize: $currentDisplaySize" }
    }

    /**
     * @param [containerStyle] provides the default display size.
     * @param [imageView] the background image view whose visibility follows the display size.
     */
    protected fun handleBackgroundImage(
        containerStyle: ContainerStyle, imageView: ImageView
    ) {
        // Hides the background image at setup when the configured display size is MINIMISED, then
        // installs a listener that updates its visibility whenever a resize starts or ends.
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag handleBackgroundImageForResizeableNudge() : " }

        // background image view will not be visible if nudge is showing in minimised state by default.
        if (containerStyle.getDisplaySize() == DisplaySize.MINIMISED) {
            imageView.visibility = View.GONE
        }

        // The start methods pass the size being left. Going fullscreen, the start call gets
        // MINIMISED, which makes the image VISIBLE, and the end call gets FULLSCREEN, which leaves
        // it shown. Going minimised, the start call gets FULLSCREEN, which sets GONE, and the end
        // call gets MINIMISED, which keeps it GONE.
        val displaySizeListener = object : DisplaySizeListener {
            override fun onDisplaySizeChangeStart(currentDisplaySize: DisplaySize) {
                widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeStart(): currentDisplaySize: $currentDisplaySize" }
                imageView.visibility =
                    if (currentDisplaySize == DisplaySize.MINIMISED) View.VISIBLE else View.GONE  // if display size is going to minimised, make image view visible
            }

            override fun onDisplaySizeChangeEnd(currentDisplaySize: DisplaySize) {
                widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeEnd(): currentDisplaySize: $currentDisplaySize" }
                if (currentDisplaySize == DisplaySize.MINIMISED) { // if change is complete and display size is minimised, hide image view.
                    imageView.visibility = View.GONE
                }
            }
        }
        // The field holds only one listener, so calling this again replaces the earlier listener
        // and the earlier image stops being updated.
        this.displaySizeListener = displaySizeListener
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag handleBackgroundImageForResizeableNudge() : completed" }
    }

}
