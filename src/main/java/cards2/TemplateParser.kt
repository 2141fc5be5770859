/*
 * Builds a Template model from its JSON: the template holds containers, each container holds
 * widgets and optional actions, and widgets carry a type-specific style and optional accessibility
 * text. Enum-backed fields are upper-cased with Locale.ROOT and matched by valueOf, so the JSON
 * may use any letter case, but unknown names throw. Errors in templates, containers and widgets
 * propagate up to parseTemplate, which logs them and returns null for the whole template. A bad
 * action is logged and dropped on its own.
 */
package cards2

import app.device.DeviceUtils
import app.log.Logger
import cards.model.Accessibility
import cards.model.Container
import cards.model.Template
import cards.model.Widget
import cards.model.action.Action
import cards.model.action.NavigateAction
import cards.model.style.ButtonStyle
import cards.model.style.ContainerStyle
import cards.model.style.ImageStyle
import cards.model.style.TextStyle
import cards.model.style.WidgetStyle
import cards.model.type.ActionType
import cards.model.type.NavigationType
import cards.model.type.TemplateType
import cards.model.type.WidgetType
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal class TemplateParser(private val templateJson: JSONObject, private val logger: Logger) {
    private val logTag = "CardsCore_3.1.3_TemplateParser"

    fun parseTemplate(): Template? {
        try {
            // Any exception from here down, including an unknown type or a malformed container or
            // widget, ends in the catch below and yields null.
            val id = templateJson.getString("type").uppercase(Locale.ROOT)
            val templateType = TemplateType.valueOf(id)
            val containers = containersFromJson(templateJson.getJSONArray("containers"))
            val kvPairs = DeviceUtils.jsonToPairs(templateJson.optJSONObject("kvPairs"))
            return Template(
                templateType,
                containers,
                kvPairs.toMap()
            )
        }catch (e: Exception){
            logger.log(1, e){"$logTag parse() : "}
        }
        return null
    }

    private fun containersFromJson(containersArray: JSONArray): List<Container> {
        val containers = mutableListOf<Container>()
        for (i in 0 until containersArray.length()) {
            val containerJson = containersArray.getJSONObject(i)
            containers.add(containerFromJson(containerJson))
        }
        return containers
    }

    private fun containerFromJson(containerJson: JSONObject): Container {
        // id, type and widgets are required and throw if absent; style and actions may be missing
        // and become null and an empty list.
        val containerId = containerJson.getLong("id")
        val containerType = containerJson.getString("type")
        val containerStyle = containerStyleFromJson(containerJson.optJSONObject("style"))
        val widgets = widgetsFromJson(containerJson.getJSONArray("widgets"))
        val actions = actionsFromJson(containerJson.optJSONArray("actions"))
        return Container(
                    containerId,
                    containerType,
                    containerStyle,
                    widgets,
                    actions
        )
    }

    private fun containerStyleFromJson(styleJson: JSONObject?): ContainerStyle? {
        if (styleJson == null) {
            return null
        }
        // A style object without bgColor yields an empty string rather than null.
        val bgColor = styleJson.optString("bgColor", "")
        return ContainerStyle(bgColor)
    }

    private fun widgetsFromJson(widgetsArray: JSONArray): List<Widget> {
        val widgets = mutableListOf<Widget>()
        for (i in 0 until widgetsArray.length()) {
            val widgetJson = widgetsArray.getJSONObject(i)
            widgets.add(widgetFromJson(widgetJson))
        }
        return widgets
    }

    private fun widgetFromJson(widgetJson: JSONObject): Widget {
        // Locale.ROOT makes upper-casing independent of the device locale, so "image" always
        // becomes "IMAGE" before valueOf.
        val id = widgetJson.getString("type").uppercase(Locale.ROOT)
        val widgetType = WidgetType.valueOf(id)
        val widgetId = widgetJson.getInt("id")
        val widgetContent = widgetJson.getString("content")
        val widgetStyle = widgetStyleFromJson(widgetJson.optJSONObject("style"), widgetType)
        val widgetActions = actionsFromJson(widgetJson.optJSONArray("actions"))
        val accessibility = accessibilityFromJson(widgetJson)

        return Widget(
                widgetId,
                widgetType,
                widgetContent,
                widgetStyle,
                widgetActions,
                accessibility
        )
    }

    private fun widgetStyleFromJson(styleJson: JSONObject?, widgetType: WidgetType): WidgetStyle? {
        if (styleJson == null) {
            return null
        }
        // Used as an expression, this when must cover every WidgetType, so adding a type means
        // adding a branch here. Missing keys default to an empty colour and fontSize -1.
        return when (widgetType) {
            WidgetType.IMAGE -> ImageStyle(
                styleJson.optString("bgColor", "")
            )
            WidgetType.TEXT -> TextStyle(
                styleJson.optString("bgColor", ""),
                styleJson.optInt("fontSize", -1)
            )
            WidgetType.BUTTON -> ButtonStyle(
                styleJson.optString("bgColor", ""),
                styleJson.optInt("fontSize", -1)
            )
        }
    }

    private fun accessibilityFromJson(widgetJson: JSONObject): Accessibility? {
        val accessibilityJson = widgetJson.optJSONObject("accessibility")
        return accessibilityJson?.let {
            // A missing or JSON-null text key still yields an Accessibility object, only with a
            // null description; with no accessibility object the result is null.
            val textJson = if (it.has("text") && !it.isNull("text")) {
                it
            } else null
            val textContentDescription = textJson?.getString("text")
            Accessibility(textContentDescription)
        }
    }

    private fun actionsFromJson(actionsArray: JSONArray?): List<Action> {
        if (actionsArray == null) {
            return emptyList()
        }

        val actions = mutableListOf<Action>()
        // Entries that fail in actionFromJson are skipped, so the list may be shorter than the
        // array. An element that is not an object throws here and fails the whole template.
        for (i in 0 until actionsArray.length()) {
            val actionJson = actionsArray.getJSONObject(i)
            actionFromJson(actionJson)?.let {
                actions.add(it)
            }
        }
        return actions
    }

    private fun actionFromJson(json: JSONObject): Action? {
        try {
            val actionType = ActionType.valueOf(json.getString("name").uppercase(Locale.ROOT))
            // Only NAVIGATE has a branch, so any other type falls through to return null and is
            // dropped. value and type are required, while kvPairs is optional.
            when (actionType) {
                ActionType.NAVIGATE -> {
                    val value = json.getString("value")
                    val type = NavigationType.valueOf(
                        json.getString("type").uppercase(Locale.ROOT))
                    val kvPairs =
                        DeviceUtils.jsonToPairs(json.optJSONObject("kvPairs")).toMap()
                    return NavigateAction(
                        actionType,
                        value,
                        type,
                        kvPairs
                    )
                }
            }
        } catch (e: Exception) {
            logger.log(1, e) { "$logTag actionFromJson() : " }
        }
        return null
    }
}
