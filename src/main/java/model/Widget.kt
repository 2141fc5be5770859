package model

import app.focus.InAppStyle
import enums.WidgetType2

/**
 * One widget of a native in-app: its id, its content with its style, its actions and the view
 * properties given for it (such as "content_description").
 */
class Widget(
    val type: WidgetType2,
    val id: Int,
    val component: InAppComponent,
    val actions: List<InAppAction>,
    val properties: Map<String, Any>
) {
    override fun toString(): String = "Widget(type=$type, id=$id, content=${component.content})"
}

/**
 * A widget's content (text, or the url of an image or video) and its style.
 */
class InAppComponent internal constructor(val content: String, internal val style: InAppStyle)
