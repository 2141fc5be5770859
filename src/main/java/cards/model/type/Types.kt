/*
 * Enums naming card template, widget, action and navigation kinds.
 */
package cards.model.type

enum class TemplateType { BASIC, ILLUSTRATION }

enum class WidgetType { IMAGE, TEXT, BUTTON }

enum class ActionType { NAVIGATE }

enum class NavigationType { SCREEN, DEEP_LINKING, RICH_LANDING }
