package layout

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.view.Gravity
import app.inapp4.InAppActionHandler
import app.model.NativeCampaignPayload
import app.sdk.SdkInstance
import model.InAppAction
import model.Widget
import nudge.InAppPosition
import qe.Color

/**
 * Helpers the view builders share to lay out widgets and hook up their actions.
 */
internal object LayoutUtils {

    /**
     * Applies the view properties given for a widget: a content description for screen readers.
     */
    fun applyWidgetProperties(sdkInstance: SdkInstance, view: View, properties: Map<String, Any>) {
        properties["content_description"]?.let { view.contentDescription = it.toString() }
    }

    /**
     * Runs the widget's actions when it is clicked, or for a rating bar when its rating changes.
     */
    fun addAction(sdkInstance: SdkInstance, view: View, actions: List<InAppAction>, inAppView: View, payload: NativeCampaignPayload) {
        if (actions.isEmpty()) return
        val run = {
            val actionHandler = InAppActionHandler(view.context as Activity, sdkInstance)
            actions.forEach { actionHandler.handleAction(inAppView, it, payload) }
        }
        if (view is RatingBar) {
            view.setOnRatingBarChangeListener { _, _, fromUser -> if (fromUser) run() }
        } else {
            view.setOnClickListener { run() }
        }
    }

    /**
     * Scrolls a widget that gained focus into sight.
     */
    fun handleFocus(context: android.content.Context, sdkInstance: SdkInstance, view: View, inAppView: View, payload: NativeCampaignPayload) {
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height))
    }

    fun updateFocusState(sdkInstance: SdkInstance, view: View, widget: Widget, hasFocus: Boolean) {
        view.isSelected = hasFocus
    }

    /**
     * A nudge sits at the top or the bottom of the screen, at its side for the bottom corners.
     */
    fun setLayoutGravity(sdkInstance: SdkInstance, layoutParams: FrameLayout.LayoutParams, position: InAppPosition?) {
        layoutParams.gravity = when (position) {
            InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
            InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
            else -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }

    fun getColor(color: Color): Int =
        android.graphics.Color.argb((color.alpha * 255).toInt(), color.red, color.green, color.blue)
}
