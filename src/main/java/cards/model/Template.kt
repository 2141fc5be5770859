package cards.model

import cards.model.action.Action
import cards.model.style.ContainerStyle
import cards.model.style.WidgetStyle
import cards.model.type.TemplateType
import cards.model.type.WidgetType

/** A card's layout, parsed by cards2.TemplateParser: containers of widgets, and key-value pairs. */
class Template(val templateType: TemplateType, val containers: List<Container>, val kvPairs: Map<String, Any>)

class Container(val id: Long, val type: String, val style: ContainerStyle?, val widgets: List<Widget>, val actions: List<Action>)

class Widget(
    val id: Int,
    val widgetType: WidgetType,
    val content: String,
    val style: WidgetStyle?,
    val actions: List<Action>,
    val accessibility: Accessibility?
)

/** The text a screen reader says for a widget. */
class Accessibility(val text: String?)
