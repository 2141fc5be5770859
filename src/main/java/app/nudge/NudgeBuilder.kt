/*
 * Sizes and positions the primary container of a nudge in-app from its container style, screen
 * metrics and payload position. setPrimaryContainerDimensions picks the width and height mode by
 * display size and gets margins from transformMarginForInAppPosition. It then applies the position
 * gravity and adds status bar space for FULLSCREEN and MINIMISED before assigning the params.
 * transformMarginForInAppPosition converts the publisher margin against the device dimensions and
 * throws InAppException for positions it does not handle, which also aborts the caller.
 */
package app.nudge

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.focus.ContainerStyle
import app.sdk.Dimension
import app.utils.LayoutUtils
import app.dimension.DimensionCalculator
import app.model.InAppPosition
import app.exception.InAppException
import app.widget.Margin
import app.widget.Spacing
import app.widget.WidgetBuilderMeta
import app.view.DisplaySize

open class NudgeBuilder(protected val widgetBuilderMeta: WidgetBuilderMeta) {
    private val tag = "InApp_9.4.0_NudgeBuilder"

    @Throws(InAppException::class)
    fun setPrimaryContainerDimensions(containerLayout: RelativeLayout, containerStyle: ContainerStyle, campaignDimensions: Dimension) {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$tag setPrimaryContainerDimensions() : will set primary container dimensions for nudges." }

        // 2. Get the position of the in-app
        val inAppPosition = widgetBuilderMeta.payload.position

        // Full screen overwrites the caller's campaignDimensions with the computed size and lets
        // the height fill the parent; any other size keeps the given width and wraps its height.
        val containerDimension = if (containerStyle.displaySize == DisplaySize.FULLSCREEN) {
            val fullScreenDimension = DimensionCalculator.getFullScreenDimension(widgetBuilderMeta.viewCreationMeta, containerStyle)
            widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
                "$tag setPrimaryContainerDimensions() : fullScreen dimension: $fullScreenDimension"
            }
            campaignDimensions.width = fullScreenDimension.width
            campaignDimensions.height = fullScreenDimension.height
            FrameLayout.LayoutParams(
                campaignDimensions.width,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            FrameLayout.LayoutParams(
                campaignDimensions.width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // 3. get the margin provided by publisher
        val margin = containerStyle.margin
        // Throws InAppException for unsupported positions before any layout params are assigned,
        // so containerLayout is left untouched in that case.
        val finalMargin = transformMarginForInAppPosition(margin, inAppPosition)

        // 1. Update Container Layout Params
        LayoutUtils.setLayoutGravity(widgetBuilderMeta.sdkInstance, containerDimension, inAppPosition)

        // setLayoutGravity runs before this, so the FULLSCREEN branch ORs TOP onto whatever
        // gravity that call left.
        when (containerStyle.displaySize) {
            DisplaySize.FULLSCREEN -> {
                containerDimension.gravity = containerDimension.gravity or Gravity.TOP
                // Example: with TOP position, a converted top margin of 10 and a status bar of 24,
                // the transform gives 10 + 24, and this adds 24 again, for a top margin of 58.
                containerDimension.setMargins(
                    finalMargin.left,
                    finalMargin.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    finalMargin.right,
                    finalMargin.bottom
                )
            }

            DisplaySize.MINIMISED -> {
                containerDimension.setMargins(
                    finalMargin.left,
                    finalMargin.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    finalMargin.right,
                    finalMargin.bottom
                )
            }

            else -> {
                // Other display sizes use the position-adjusted margins unchanged.
                containerDimension.setMargins(
                    finalMargin.left,
                    finalMargin.top,
                    finalMargin.right,
                    finalMargin.bottom
                )
            }
        }

        // Assigning the params here applies the size, gravity and margins together, and they take
        // effect on the next layout pass.
        containerLayout.layoutParams = containerDimension

        widgetBuilderMeta.sdkInstance.logger.logWithDefaults { "$tag setPrimaryContainerDimensions() : " }
    }


    /**
     * This function modifies the margin based on the in-app position.
     * If the in-app is at the top, it will add the statusBarHeight to the top margin.
     * If the in-app is at the bottom, it will add the navigation bar height to the bottom margin.
     *
     * @param margin The margin provided by the publisher.
     * @param inAppPosition The position of the in-app.
     * @return The modified margin.
     */
    @Throws(InAppException::class)
    fun transformMarginForInAppPosition(
        margin: Margin,
        inAppPosition: InAppPosition,
    ): Spacing {
        // Converts the publisher's margin using the device dimensions; the position branches below
        // only add bar heights to this result.
        val marginSpacing = DimensionCalculator.transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, margin)
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
            "$tag transformMarginForInAppPosition() : Position: $inAppPosition"
        }

        widgetBuilderMeta.sdkInstance.logger.logWithDefaults {
            "$tag transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: ${widgetBuilderMeta}.viewCreationMeta"
        }
        return when (inAppPosition) {
            InAppPosition.TOP -> {
                Spacing(
                    left = marginSpacing.left,
                    right = marginSpacing.right,
                    top = marginSpacing.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    bottom = marginSpacing.bottom
                )
            }

            // All three bottom positions get the same navigation bar padding on the bottom margin,
            // while left and right stay as converted.
            InAppPosition.BOTTOM, InAppPosition.BOTTOM_LEFT, InAppPosition.BOTTOM_RIGHT -> {
                Spacing(
                    left = marginSpacing.left,
                    right = marginSpacing.right,
                    top = marginSpacing.top,
                    bottom = marginSpacing.bottom + widgetBuilderMeta.viewCreationMeta.navigationBarHeight
                )
            }

            else -> {
                // Any other position value ends here, so setPrimaryContainerDimensions fails for
                // it too.
                throw InAppException(
                    "Unsupported InApp position: $inAppPosition"
                )
            }
        }
    }

}
