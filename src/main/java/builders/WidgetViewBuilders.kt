package builders

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import app.sdk.Dimension
import com.bumptech.glide.Glide
import enums.ParentOrientation
import enums.WidgetType2
import model.Widget
import model.WidgetBuilderMeta

/**
 * A text widget: its content as text.
 */
internal class TextWidgetBuilder(
    private val widgetBuilderMeta: WidgetBuilderMeta,
    private val updateStartFocusView: (View?) -> Unit
) {
    fun createView(widget: Widget, parentOrientation: ParentOrientation, toExclude: Dimension): View =
        TextView(widgetBuilderMeta.context).apply { text = widget.component.content }
}

/**
 * A button with the widget's content as its text.
 */
internal class ButtonWidgetBuilder(
    private val widgetBuilderMeta: WidgetBuilderMeta,
    private val updateStartFocusView: (View?) -> Unit
) {
    fun createView(widget: Widget, parentOrientation: ParentOrientation, toExclude: Dimension): View =
        Button(widgetBuilderMeta.context).apply { text = widget.component.content }
}

/**
 * An image loaded from the url in the widget's content.
 */
internal class ImageWidgetBuilder(
    private val widgetBuilderMeta: WidgetBuilderMeta,
    private val primaryContainer: RelativeLayout
) {
    fun createView(widget: Widget, parentOrientation: ParentOrientation, toExclude: Dimension): View =
        ImageView(widgetBuilderMeta.context).apply {
            adjustViewBounds = true
            Glide.with(widgetBuilderMeta.context).load(widget.component.content).into(this)
        }
}

/**
 * A rating bar; its widget type tells a plain rating from a custom one.
 */
internal class RatingWidgetBuilder(
    private val widgetBuilderMeta: WidgetBuilderMeta,
    private val widgetType: WidgetType2,
    private val inAppView: View
) {
    fun createView(widget: Widget, parentOrientation: ParentOrientation, toExclude: Dimension): View =
        RatingBar(widgetBuilderMeta.context).apply {
            numStars = widget.component.content.toIntOrNull() ?: 5
            stepSize = 1f
        }
}

/**
 * A video played from the url in the widget's content.
 */
internal class VideoWidgetBuilder(
    private val widgetBuilderMeta: WidgetBuilderMeta,
    private val primaryContainer: RelativeLayout
) {
    fun createView(widget: Widget, parentOrientation: ParentOrientation, toExclude: Dimension): View =
        VideoView(widgetBuilderMeta.context).apply {
            setVideoURI(Uri.parse(widget.component.content))
            setOnPreparedListener { start() }
        }
}

/**
 * The close button; its content is its label.
 */
internal class CloseButtonWidgetBuilder(private val widgetBuilderMeta: WidgetBuilderMeta) {
    fun createView(widget: Widget, parentOrientation: ParentOrientation, toExclude: Dimension): View =
        Button(widgetBuilderMeta.context).apply { text = widget.component.content.ifBlank { "Close" } }
}
