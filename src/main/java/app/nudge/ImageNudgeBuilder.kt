/*
 * Builds the media area of a resizeable image nudge and loads its GIF once the nudge first reaches
 * full screen. createMediaView wraps the supplied ImageView in a FrameLayout and stacks a hidden
 * controller overlay from createImageContainer on top of it. It then shows that overlay right away
 * and again on every tap of the container. The display-size callbacks from the base builder drive
 * the GIF load, and loadPending guards it so the load happens at most once per builder.
 */
package app.nudge

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.focus.ImageStyle
import app.inapp4.InAppUtils
import app.sdk.Dimension
import java.io.File
import app.widget.WidgetBuilderMeta
import app.view.DisplaySize
import app.view.ParentOrientation

class ImageNudgeBuilder(widgetBuilderMeta: WidgetBuilderMeta, private val imageView: ImageView, private val gifFile: File?, private val style: ImageStyle) : ResizeableNudgeBuilder(widgetBuilderMeta) {

    private val logTag2 = "InApp_9.4.0_ImageNudgeBuilder"
    /**
     * Stays true until the first full-screen GIF load, so later size changes back to FULLSCREEN do
     * not reload the file.
     */
    private var loadPending: Boolean = true

    override fun createMediaView(
        parentOrientation: ParentOrientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: Dimension
    ): FrameLayout {
        val logTag = "$logTag2 createView() :"
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
            "$logTag will create image view"
        }

        val container = FrameLayout(widgetBuilderMeta.context)

        // The image is added first, so the controller overlay added later draws above it.
        container.addView(imageView)

        setCurrentDisplaySize(displaySize)

        // The image's current layout width and height are passed on as the media size for the
        // controllers.
        val linearContainer = createImageContainer(
            primaryContainerLayout, container, Dimension(imageView.layoutParams.width, imageView.layoutParams.height), currentDisplaySize, imageView)

        container.addView(linearContainer)

        container.setOnClickListener {
            showMediaController(linearContainer, true)
        }

        // createImageContainer leaves the overlay GONE, so this call asks the base builder to show
        // it as soon as the view is built.
        showMediaController(linearContainer, true)

        val parentLinearLayout = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The weight only takes effect when the container's parent is a LinearLayout, where space
        // is shared with siblings in proportion to 0.9.
        parentLinearLayout.weight = .9f
        container.layoutParams = parentLinearLayout

        widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
            "$logTag completed"
        }

        return container
    }

    private fun createImageContainer(primaryContainerLayout: RelativeLayout, container: FrameLayout, dimension: Dimension, displaySize: DisplaySize, view: ImageView): FrameLayout {
        val logTag = "$logTag2 getImageController():"
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
            "$logTag Will create the image/gif controller"
        }

        val linearContainer = FrameLayout(widgetBuilderMeta.context)

        addMediaControllers(
            primaryContainerLayout,
            container,
            dimension, displaySize, linearContainer, view)

        val videoControllerParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        videoControllerParams.gravity = Gravity.BOTTOM

        linearContainer.layoutParams = videoControllerParams

        // Starts hidden, and showMediaController decides when it becomes visible.
        linearContainer.visibility = View.GONE

        widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
            "$logTag Will create the image/gif controller"
        }

        return linearContainer
    }

    override fun notifyDisplaySizeChangeEnd(displaySize: DisplaySize) {
        super.notifyDisplaySizeChangeEnd(displaySize)
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag2 onDisplaySizeChangeEnd(): " }

        // All three conditions must hold: for example, MINIMISED or a null gifFile skips loading
        // and keeps loadPending true for a later call.
        if (loadPending && displaySize == DisplaySize.FULLSCREEN && gifFile != null) {
            widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$logTag2 onDisplaySizeChangeEnd(): reloading gif " }
            // Cleared before loading, so a repeated FULLSCREEN notification cannot start a second
            // load.
            loadPending = false
            InAppUtils.loadGif(widgetBuilderMeta.sdkInstance, widgetBuilderMeta.context, imageView, gifFile, style.border, widgetBuilderMeta.densityScale)
        }
    }

    override fun notifyDisplaySizeChangeStart(displaySize: DisplaySize) {
        super.notifyDisplaySizeChangeStart(displaySize)
    }

}
