/*
 * Turns server JSON into campaign payload objects: an HTML payload, a self-handled payload, or a
 * native one whose widgets, styles and actions are parsed in turn. Meta and campaign context go to
 * a shared mapper. Required fields are read with get calls, so a missing one throws JSONException.
 * Enum names are upper-cased before valueOf, so an unknown name throws IllegalArgumentException.
 * Actions parse recursively, so condition, user-input and rating actions can hold nested action
 * lists.
 */
package app.inapp2

import actions.CallAction
import actions.ConditionAction
import actions.ConditionBranch
import actions.CopyAction
import actions.NavigateToSettingsAction
import actions.RatingChangeAction
import actions.SetTextAction
import actions.ShareAction
import actions.SmsAction
import actions.TrackAction
import actions.UserInputAction
import app.focus.InAppStyle
import app.model.CampaignPayload
import app.model.HtmlCampaignPayload
import app.model.NativeCampaignPayload
import app.model.SelfHandledCampaignPayload
import enums.WidgetType2
import inapp.CampaignJsonMapper
import meta.CampaignMeta
import model.CustomAction
import model.InAppAction
import model.InAppComponent
import model.NavigateAction
import model.RequestNotificationAction
import model.Widget
import nudge.InAppPosition
import org.json.JSONArray
import org.json.JSONObject
import qe.Margin
import qe.Padding
import types.ActionType
import types.NavigationType
import utils.jsonToMap
import ve.Alignment
import widgets.TrackType
import widgets.WidgetType
import java.util.Locale

/**
 * Reads the payloads the server gives for a campaign: an HTML page, a self-handled content, or the
 * widgets of a native in-app with their actions.
 */
internal class HapticConfig {

    /**
     * One mapper is reused for the campaign context and meta of every payload.
     */
    private val mapper = CampaignJsonMapper()

    /**
     * campaign_id, campaign_name, template_type and html are required; dismiss_interval defaults
     * to 0, and a missing campaign_context reaches the mapper as null.
     */
    fun parseHtmlPayload(json: JSONObject): CampaignPayload = HtmlCampaignPayload(
        json.getString("campaign_id"),
        json.getString("campaign_name"),
        json.getString("template_type"),
        json.optLong("dismiss_interval", 0),
        mapper.parseCampaignContext(json.optJSONObject("campaign_context")),
        json.getString("html")
    )

    fun parseNativePayload(json: JSONObject): CampaignPayload {
        val campaignId = json.getString("campaign_id")
        val campaignName = json.getString("campaign_name")
        val dismissInterval = json.optLong("dismiss_interval", 0)
        val campaignContext = mapper.parseCampaignContext(json.optJSONObject("campaign_context"))
        val templateType = json.getString("template_type")
        // A self-handled template returns before any widget parsing, and its content is the raw
        // payload string.
        if (templateType == "SELF_HANDLED") {
            return SelfHandledCampaignPayload(campaignId, campaignName, dismissInterval, campaignContext, json.getString("payload"))
        }
        // A missing widgets array gives an empty widget list.
        val widgets = json.optJSONArray("widgets") ?: JSONArray()
        // container_id defaults to 1. position is trimmed and upper-cased, so " top " gives TOP,
        // and it is null when absent. view_category falls back to the template type, and both
        // flags default to false.
        return NativeCampaignPayload(
            campaignId, campaignName, templateType, dismissInterval, campaignContext,
            NativeCampaignPayload.Container(json.optInt("container_id", 1)),
            (0 until widgets.length()).map { parseWidget(widgets.getJSONObject(it)) },
            if (json.has("position")) InAppPosition.valueOf(json.getString("position").trim().uppercase(Locale.ROOT)) else null,
            json.optString("view_category", templateType),
            json.optBoolean("is_test", false),
            json.optBoolean("is_rtl", false)
        )
    }

    fun parseMetaPayload(json: JSONObject): CampaignMeta = mapper.parseMeta(json)

    /**
     * Style falls back to an empty object so each style default applies; missing properties give
     * an empty map, and missing content an empty string.
     */
    private fun parseWidget(json: JSONObject): Widget = Widget(
        WidgetType2.valueOf(json.getString("type").uppercase(Locale.ROOT)),
        json.getInt("id"),
        InAppComponent(json.optString("content"), parseStyle(json.optJSONObject("style") ?: JSONObject())),
        parseActions(json.optJSONArray("actions")),
        json.optJSONObject("properties")?.let { jsonToMap(it) } ?: emptyMap()
    )

    /**
     * Height and width default to -2.0 and -1.0 when absent. Margin and padding are always zero
     * whatever the JSON holds, and alignment defaults to NONE.
     */
    private fun parseStyle(json: JSONObject): InAppStyle = InAppStyle(
        json.optDouble("height", -2.0),
        json.optDouble("width", -1.0),
        Margin(0.0, 0.0, 0.0, 0.0),
        Padding(0.0, 0.0, 0.0, 0.0),
        json.optBoolean("display", true),
        json.optBoolean("focusable", false),
        Alignment.valueOf(json.optString("alignment", Alignment.NONE.name).uppercase(Locale.ROOT))
    )

    /**
     * A null or empty array gives an empty list; the !! runs only when the range is non-empty, so
     * json is non-null there.
     */
    private fun parseActions(json: JSONArray?): List<InAppAction> =
        (0 until (json?.length() ?: 0)).map { parseAction(json!!.getJSONObject(it)) }

    private fun parseAction(json: JSONObject): InAppAction {
        // An unknown action_type throws; because the when is an expression over the enum, it has a
        // branch for each ActionType constant.
        val type = ActionType.valueOf(json.getString("action_type").uppercase(Locale.ROOT))
        return when (type) {
            ActionType.NAVIGATE -> NavigateAction(
                NavigationType.valueOf(json.getString("navigation_type").uppercase(Locale.ROOT)),
                json.getString("value"),
                json.optJSONObject("kv")?.let { jsonToMap(it) }
            )
            // kv becomes a mutable map, empty when absent, and value keeps whatever JSON type it
            // holds, or null.
            ActionType.TRACK_DATA -> TrackAction(
                TrackType.valueOf(json.getString("track_type").uppercase(Locale.ROOT)),
                json.getString("name"),
                json.optJSONObject("kv")?.let { jsonToMap(it).toMutableMap() } ?: mutableMapOf(),
                json.opt("value")
            )
            ActionType.CALL -> CallAction(json.getString("value"))
            ActionType.SMS -> SmsAction(json.getString("value"), json.getString("message"))
            // A missing or empty label becomes null.
            ActionType.COPY_TEXT -> CopyAction(json.getString("value"), json.optString("label").ifEmpty { null })
            ActionType.SHARE -> ShareAction(json.getString("value"))
            ActionType.CUSTOM_ACTION -> CustomAction(json.optJSONObject("kv")?.let { jsonToMap(it) } ?: emptyMap())
            // Each branch pairs a required filters object with its own parsed action list, in
            // array order.
            ActionType.CONDITION_ACTION -> json.getJSONArray("conditions").let { conditions ->
                ConditionAction(json.getInt("widget_id"), (0 until conditions.length()).map {
                    val condition = conditions.getJSONObject(it)
                    ConditionBranch(condition.getJSONObject("filters"), parseActions(condition.optJSONArray("actions")))
                })
            }
            ActionType.USER_INPUT -> UserInputAction(
                WidgetType.valueOf(json.getString("widget_type").uppercase(Locale.ROOT)),
                json.getInt("widget_id"),
                parseActions(json.optJSONArray("actions"))
            )
            ActionType.REQUEST_NOTIFICATION_PERMISSION -> RequestNotificationAction(type, -1)
            ActionType.NAVIGATE_SETTINGS_NOTIFICATIONS -> NavigateToSettingsAction()
            ActionType.RATING_CHANGE -> RatingChangeAction(parseActions(json.optJSONArray("actions")))
            ActionType.SET_TEXT -> SetTextAction(json.getInt("widget_id"), json.getString("value"))
            // Dismiss carries nothing but its type.
            ActionType.DISMISS -> InAppAction(type)
        }
    }
}
