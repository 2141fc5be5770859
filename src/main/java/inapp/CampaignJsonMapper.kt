/*
 * Turns campaign JSON into stored CampaignData rows, and turns those rows back into Campaign
 * records with fully parsed meta. toEntity first runs validatePosition, then flattens the JSON
 * into row fields and keeps the whole JSON as a string payload. entityToRecord later re-parses
 * that payload through parseMeta, which hands off to the delivery, frequency, display and rule
 * parsers. The class also maps display state to and from JSON and parses attribute events, screen
 * contexts and test-campaign metadata. A missing required key makes the org.json getters throw
 * JSONException, and an unknown enum string makes valueOf throw IllegalArgumentException.
 */
package inapp

import attributes.parseCidAttributes
import campaign.CampaignContext
import inapp.model.CampaignData
import types.CampaignSubType
import types.InAppType
import exceptions.NudgeValidationException
import app.inapp4.InAppUtils.parseOrientations
import campaigns.Campaign
import meta.CampaignMeta
import meta.CampaignTriggerData
import meta.DeliveryMeta
import meta.DisplayMeta
import meta.DisplayRules
import meta.DisplayState
import meta.FrequencyMeta
import nudge.InAppPosition
import org.json.JSONObject
import nortavan.AttributeEvent
import nortavan.MetaState
import nortavan.ScreenContext
import app.device.TimeUtils.getCurrentTimeSeconds
import app.device.TimeUtils.isoToEpochSeconds
import utils.jsonArrayToStringSet
import utils.jsonToMap
import java.util.Locale

internal class CampaignJsonMapper {

    /**
     * The stored payload is parsed again on every call, so it must still hold every key that
     * parseMeta reads with a get call.
     */
    fun entityToRecord(entity: CampaignData): Campaign {
        return Campaign(
            id = entity.id,
            triggerEvent = entity.triggerType,
            state = entity.displayState,
            meta = parseMeta(JSONObject(entity.campaignPayload)),
            expiryTime = entity.expiryTime
        )
    }

    /**
     * Missing keys default to zero or false, so an empty object gives a never-shown state.
     * displayStateToJson writes the same three keys, so the two methods round-trip.
     */
    fun parseDisplayState(stateJson: JSONObject): DisplayState {
        return DisplayState(
            showCount = stateJson.optLong("show_count", 0),
            lastShowTime = stateJson.optLong("last_show_time", 0),
            isClicked = stateJson.optBoolean("is_clicked", false)
        )
    }

    fun displayStateToJson(state: DisplayState): JSONObject {
        return JSONObject()
            .put("show_count", state.showCount)
            .put("last_show_time", state.lastShowTime)
            .put("is_clicked", state.isClicked)
    }

    fun parseScreenContext(jsonObject: JSONObject): ScreenContext {
        return ScreenContext(
            screenName = jsonObject.getString("screenName"),
            contexts = jsonArrayToStringSet(jsonObject.getJSONArray("context"))
        )
    }

    // Never earlier than 60 days from now
    fun getExpiryTime(campaignJson: JSONObject): Long {
        // 5184000 seconds is 60 days. If expiry_time is 10 days ahead, the result is now plus 60
        // days. If expiry_time is 90 days ahead, the 90-day value is kept.
        return (getCurrentTimeSeconds() + 5184000L)
            .coerceAtLeast(isoToEpochSeconds(campaignJson.getString("expiry_time")))
    }

    fun entitiesToRecords(entities: List<CampaignData>): List<Campaign> {
        // Input order is kept, and one bad payload throws for the whole list.
        return entities.map { entityToRecord(it) }
    }

    fun getTriggerType(campaignJson: JSONObject): String {
        // A trigger object containing session_condition gives "session", and a trigger object
        // without it gives "smart". If trigger is absent or not an object, optJSONObject returns
        // null and the result is "general".
        return if (campaignJson.optJSONObject("trigger") != null) {
            if (campaignJson.getJSONObject("trigger").has("session_condition")) {
                "session"
            } else {
                "smart"
            }
        } else {
            "general"
        }
    }

    fun getPriority(campaignJson: JSONObject): Long {
        // The same key is read again by parseDeliveryMeta when the payload is parsed back into
        // meta.
        return campaignJson.getJSONObject("delivery").getLong("priority")
    }

    /**
     * The original object is kept as rawContext alongside its map form, and cid is required.
     */
    fun parseCampaignContext(object_: JSONObject?): CampaignContext? {
        if (object_ == null) return null
        return CampaignContext(
            cid = object_.getString("cid"),
            rawContext = object_,
            context = jsonToMap(object_)
        )
    }

    fun toEntity(campaignJson: JSONObject): CampaignData {
        // Validation runs first, so a non-intrusive nudge without a position fails before any
        // other field is read.
        validatePosition(campaignJson)
        // A new entity always starts with a zero, unclicked display state, and its stored time is
        // the current time.
        return CampaignData(
            id = -1L,
            campaignId = campaignJson.getString("campaign_id"),
            triggerType = getTriggerType(campaignJson),
            status = campaignJson.getString("status"),
            campaignType = campaignJson.getString("template_type"),
            displayState = DisplayState(0L, 0L, false),
            priority = getPriority(campaignJson),
            updatedTime = isoToEpochSeconds(campaignJson.getString("updated_time")),
            expiryTime = getExpiryTime(campaignJson),
            storedTime = getCurrentTimeSeconds(),
            campaignPayload = campaignJson.toString()
        )
    }

    fun parseMeta(metaJson: JSONObject): CampaignMeta {
        return CampaignMeta(
            campaignId = metaJson.getString("campaign_id"),
            campaignName = metaJson.getString("campaign_name"),
            expiryTime = isoToEpochSeconds(metaJson.getString("expiry_time")),
            updatedTime = isoToEpochSeconds(metaJson.getString("updated_time")),
            display = parseDisplayMeta(metaJson.optJSONObject("display")),
            templateType = metaJson.getString("template_type"),
            delivery = parseDeliveryMeta(metaJson.getJSONObject("delivery")),
            trigger = if (metaJson.has("trigger")) {
                CampaignTriggerData(metaJson.getJSONObject("trigger"))
            } else null,
            campaignContext = parseCampaignContext(metaJson.optJSONObject("campaign_context")),
            inAppType = if (metaJson.has("inapp_type")) {
                // Locale.ROOT keeps case mapping independent of the device locale. The
                // campaign_sub_type value below falls back to GENERAL when it is absent.
                InAppType.valueOf(metaJson.getString("inapp_type").uppercase(Locale.ROOT))
            } else null,
            orientations = if (metaJson.has("orientations")) {
                parseOrientations(metaJson.getJSONArray("orientations"))
            } else emptySet(),
            campaignSubType = CampaignSubType.valueOf(
                metaJson.optString(
                    "campaign_sub_type",
                    CampaignSubType.GENERAL.toString()
                ).uppercase(Locale.ROOT)
            ),
            position = if (metaJson.has("position")) {
                // Only position is trimmed, so surrounding spaces are tolerated here but not in
                // inapp_type or campaign_sub_type.
                InAppPosition.valueOf(metaJson.getString("position").trim().uppercase(Locale.ROOT))
            } else null,
            isTestCampaign = metaJson.optBoolean("is_test_campaign", false)
        )
    }

    fun parseDeliveryMeta(deliveryJson: JSONObject): DeliveryMeta {
        return DeliveryMeta(
            priority = deliveryJson.getLong("priority"),
            frequencyMeta = parseFrequencyMeta(deliveryJson.getJSONObject("fc_meta"))
        )
    }

    fun parseDisplayMeta(object_: JSONObject?): DisplayMeta {
        return if (object_ == null) {
            // Without a display object there are no screen rules, and the delay is -1.
            DisplayMeta(DisplayRules(null, emptySet(), emptySet()), -1L)
        } else {
            DisplayMeta(
                rules = parseDisplayRules(object_.optJSONObject("rules")),
                delay = object_.optLong("delay", -1L)
            )
        }
    }

    fun parseFrequencyMeta(frequencyJson: JSONObject): FrequencyMeta {
        // All three keys are required, so a partial fc_meta fails the whole delivery parse.
        return FrequencyMeta(
            ignoreGlobalDelay = frequencyJson.getBoolean("ignore_global_delay"),
            count = frequencyJson.getLong("count"),
            delay = frequencyJson.getLong("delay")
        )
    }

    fun parseDisplayRules(object_: JSONObject?): DisplayRules {
        return if (object_ == null) {
            DisplayRules(null, null, emptySet())
        } else {
            // screenName is the first element this set yields, or null when the set is empty,
            // while the full set is also kept.
            val screenNames = jsonArrayToStringSet(object_.optJSONArray("screen_names"))
            DisplayRules(
                screenName = screenNames.firstOrNull(),
                contexts = jsonArrayToStringSet(object_.optJSONArray("contexts")),
                screenNames = screenNames
            )
        }
    }

    fun parseAttributeEvent(jsonObject: JSONObject): AttributeEvent {
        // currentState must contain screenName and a context array, because parseScreenContext
        // reads both with get calls. attributes is kept as the raw JSON object.
        return AttributeEvent(
            name = jsonObject.getString("name"),
            screenContext = parseScreenContext(jsonObject.getJSONObject("currentState")),
            attributes = jsonObject.getJSONObject("attributes"),
            timestamp = jsonObject.getLong("timestamp")
        )
    }

    fun parseTestCampaign(jsonObject: JSONObject): MetaState {
        // sessionStartTime is -1 when absent, and every other key is required.
        return MetaState(
            campaignId = jsonObject.getString("campaignId"),
            profileIds = parseCidAttributes(jsonObject.getJSONObject("moe_cid_attr")),
            sessionStartTime = jsonObject.optLong("session_start_time", -1L),
            nortaVanVersion = jsonObject.getString("test_inapp_version")
        )
    }

    @Throws(NudgeValidationException::class)
    fun validatePosition(campaignJson: JSONObject) {
        // position is mandatory for non-intrusive  nudges
        if (campaignJson.getString("template_type") == "NON_INTRUSIVE") {
            // Only an exact, case-sensitive NON_INTRUSIVE template is checked. The position value
            // itself is not inspected here, so a bad value only surfaces when parseMeta runs.
            if (campaignJson.has("position").not()) {
                throw NudgeValidationException("position is a mandatory param for non-intrusive nudges")
            }
        }
    }
}
