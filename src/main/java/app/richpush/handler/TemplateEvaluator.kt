/*
 * Decides from a push payload's JSON which rich template types it asks for and whether this device
 * can show them. isSupportedTemplate reads the collapsed and expanded type strings from the
 * "moeFeatures" extra. isSupportedTemplateType then requires that at least one of them is present,
 * that it appears in the allowed lists from SharedPrefMigrator, and that no timer type is
 * requested below Android N. The other methods are small predicates on type names, cards and
 * default text.
 */
package app.richpush.handler

import android.os.Build
import android.os.Bundle
import app.log.Logger
import template.Card
import template.DefaultText
import org.json.JSONObject
import sentinels.CampaignPayload

internal class TemplateEvaluator(private val logger: Logger) {

    private val tag = "RichPush_6.2.1_Evaluator"

    /**
     * Gives false whenever either type is null, even if the other is a timer type; e.g. ("timer",
     * null) gives false.
     */
    fun isTimerTemplate(collapsedType: String?, expandedType: String?): Boolean {
        if (collapsedType == null || expandedType == null) return false
        return (
                collapsedType == "timer" ||
                        expandedType == "timer" ||
                        (
                                collapsedType == "timerWithProgressbar" ||
                                        expandedType == "timerWithProgressbar"
                                )
                )
    }

    fun isTimerWithProgressbar(collapsedType: String?, expandedType: String?): Boolean {
        if (collapsedType == null || expandedType == null) return false
        return collapsedType == "timerWithProgressbar" ||
                expandedType == "timerWithProgressbar"
    }

    /**
     * Returns the collapsed template type from the rich push features, else null
     */
    @Suppress("TooGenericExceptionCaught")
    private fun getCollapsedType(payload: Bundle): String? {
        try {
            // A missing "moeFeatures" returns null; malformed JSON, or a missing "richPush" object
            // or "type" key, throws, is logged, and also gives null.
            val richPushObj = payload.getString("moeFeatures")
                ?.let { JSONObject(it).getJSONObject("richPush") } ?: return null
            if (!richPushObj.has("collapsed")) return null
            val collapsed = richPushObj.getJSONObject("collapsed")
            return collapsed.getString("type")
        } catch (e: Throwable) {
            logger.log(1, e) { "$tag getCollapsedType() : " }
        }
        return null
    }

    /**
     * Returns the expanded template type from the rich push features, else null
     */
    @Suppress("TooGenericExceptionCaught")
    private fun getExpandedType(payload: Bundle): String? {
        try {
            val richPushObj = payload.getString("moeFeatures")
                ?.let { JSONObject(it).getJSONObject("richPush") } ?: return null
            if (!richPushObj.has("expanded")) return null
            val expanded = richPushObj.getJSONObject("expanded")
            return expanded.getString("type")
        } catch (e: Throwable) {
            logger.log(1, e) { "$tag getExpandedType() : " }
        }
        return null
    }

    internal fun hasFirstWidgetImage(card: Card): Boolean {
        for (widget in card.widgets) {
            // Only the first widget is checked. The result is true when it has type 0 and the
            // name "image".
            if (widget.type == 0 && "image" == widget.name) {
                return true
            }
            return false
        }
        return false
    }

    /**
     * Both title and text must contain non-whitespace characters.
     */
    fun hasValidDefaultText(defaultText: DefaultText) =
        defaultText.title.isNotBlank() && defaultText.text.isNotBlank()

    fun isImageCarousel(expandedType: String?): Boolean {
        return expandedType == "imageCarousel"
    }

    /**
     * returns true if templateType is not null and supported
     */
    fun isSupportedTemplate(payload: CampaignPayload): Boolean {
        val collapsedType = getCollapsedType(payload.payload)
        val expandedType = getExpandedType(payload.payload)

        return isSupportedTemplateType(collapsedType, expandedType, Build.VERSION.SDK_INT)
    }

    fun isSupportedTemplateType(
        collapsedType: String?,
        expandedType: String?,
        androidSdkLevel: Int
    ): Boolean {
        // Blank strings count as absent here.
        val isTemplateTypePresent = (!collapsedType.isNullOrBlank() || !expandedType.isNullOrBlank())

        // A match in either list is enough; e.g. an unlisted collapsed type still passes when the
        // expanded type is in the expanded list.
        val isTemplateTypeMatching = (expandedType.isNullOrBlank() &&
                SharedPrefMigrator.getCollapsedTemplateTypes().contains(collapsedType)) ||
                (collapsedType.isNullOrBlank() &&
                        SharedPrefMigrator.getExpandedTemplateTypes().contains(expandedType)) ||
                SharedPrefMigrator.getCollapsedTemplateTypes().contains(collapsedType) ||
                SharedPrefMigrator.getExpandedTemplateTypes().contains(expandedType)

        val isAndroidOsLevelRequirementSat = isTimerSupported(
            collapsedType = collapsedType,
            expandedType = expandedType,
            androidSdkLevel = androidSdkLevel
        )

        // Example: collapsed "timer" with expanded null on API 23 fails the OS check, even when
        // "timer" is in the collapsed list.
        return isTemplateTypePresent && isTemplateTypeMatching && isAndroidOsLevelRequirementSat
    }

    // android version below 24 do not supports the notification timer style (Chronometer)
    // if found Timer or Timer with Progressbar return false, which implies do not show these
    // campaigns
    private fun isTimerSupported(
        collapsedType: String?,
        expandedType: String?,
        androidSdkLevel: Int
    ): Boolean {
        // Unlike isTimerTemplate, a null type here does not rule out a timer, so a single timer
        // type is enough.
        val isTimerExist = collapsedType == "timer" ||
                expandedType == "timer" ||
                collapsedType == "timerWithProgressbar" ||
                expandedType == "timerWithProgressbar"
        val isOsSupported = androidSdkLevel >= Build.VERSION_CODES.N
        // Equivalent to !isTimerExist || isOsSupported, so non-timer templates pass on any API
        // level.
        return !(isTimerExist && !isOsSupported)
    }

}
