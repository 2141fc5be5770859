package template

/** The title and text shown when a template's own texts are missing. */
class DefaultText(val title: String, val text: String)

/** A widget of a template card: type 0 is content, named by [name] (image, title, ...). */
class CardWidget(val type: Int, val name: String, val content: String)

/** A card (slide) of a template. */
class Card(val widgets: List<CardWidget>)
