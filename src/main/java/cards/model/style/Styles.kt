package cards.model.style

/** A widget's style; colours as "#RRGGBB", font sizes in sp (-1: default). */
open class WidgetStyle(val bgColor: String)

class ImageStyle(bgColor: String) : WidgetStyle(bgColor)

class TextStyle(bgColor: String, val fontSize: Int) : WidgetStyle(bgColor)

class ButtonStyle(bgColor: String, val fontSize: Int) : WidgetStyle(bgColor)

class ContainerStyle(val bgColor: String)
