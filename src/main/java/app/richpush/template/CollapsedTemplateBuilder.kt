/*
 * Picks and runs the builder for a push notification's collapsed layout from the type string of
 * the template's collapsed style, and returns whether that layout was built. A new builder is made
 * on each call from the same context, template, metadata and SDK instance. The timer types also
 * need the template to be a TimerTemplate and get the progress properties.
 */
package app.richpush.template

import app.richpush.model.ProgressProperties
import app.richpush.model.Template
import app.richpush.model.TimerTemplate
import app.sdk.SdkInstance
import android.content.Context
import model.MetaData

class CollapsedTemplateBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: MetaData,
    private val sdkInstance: SdkInstance,
    private val progressProperties: ProgressProperties
) {

    private val tag = "RichPush_6.2.1_CollapsedTemplateBuilder"

    fun build(): Boolean {
        // With no collapsed style, nothing is built and false is returned without logging.
        val collapsedStyle =
            template.collapsedTemplate ?: return false

        return when (collapsedStyle.type) {
            "stylizedBasic" -> StylizedBasicBuilder(
                context, template, metaData, sdkInstance
            ).buildCollapsedStylizedBasic()
            "timer" -> (template as? TimerTemplate)?.let {
                // Timer types are built only when the template is a TimerTemplate. Any other
                // Template subtype yields false here with no log, unlike an unknown type string.
                TimerBuilder(context, it, metaData, sdkInstance, progressProperties).buildCollapsedTimerTemplate()
            } ?: false
            "timerWithProgressbar" -> (template as? TimerTemplate)?.let {
                TimerBuilder(context, it, metaData, sdkInstance, progressProperties).buildCollapsedProgressTemplate()
            } ?: false
            "imageBanner" -> ImageBannerBuilder(
                context, template, metaData, sdkInstance
            ).buildCollapsedImageBanner()
            else -> {
                // Type matching is exact and case-sensitive, so a misspelled type ends up here, is
                // logged and returns false.
                sdkInstance.logger.log {
                    "$tag build() : Given collapsed type not supported. Type: ${collapsedStyle.type}"
                }
                false
            }
        }
    }
}
