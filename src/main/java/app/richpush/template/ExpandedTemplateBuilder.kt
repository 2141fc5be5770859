/*
 * Builds the expanded layout the same way the collapsed dispatch does: it matches the expanded
 * style's type string exactly and returns the chosen builder's result. It also accepts
 * "imageCarousel" and "imageBannerText", which the collapsed path rejects. Its result does not
 * depend on whether the collapsed layout was built.
 */
package app.richpush.template

import app.richpush.model.ProgressProperties
import app.richpush.model.Template
import app.richpush.model.TimerTemplate
import app.sdk.SdkInstance
import android.content.Context
import model.MetaData

class ExpandedTemplateBuilder(
    private val context: Context,
    private val template: Template,
    private val metaData: MetaData,
    private val sdkInstance: SdkInstance,
    private val progressProperties: ProgressProperties
) {

    private val tag = "RichPush_6.2.1_ExpandedTemplateBuilder"

    fun build(): Boolean {
        // A template without an expanded style returns false here with no log entry.
        val expandedStyle =
            template.expandedTemplate ?: return false

        return when (expandedStyle.type) {
            "stylizedBasic" -> StylizedBasicBuilder(
                context, template, metaData, sdkInstance
            ).buildExpandedStylizedBasic()
            "timer" -> (template as? TimerTemplate)?.let {
                // For example, type "timer" on a template that is not a TimerTemplate fails the
                // safe cast, so `let` is skipped and `?: false` gives the result.
                TimerBuilder(context, it, metaData, sdkInstance, progressProperties).buildExpandedTimerTemplate()
            } ?: false
            "timerWithProgressbar" -> (template as? TimerTemplate)?.let {
                TimerBuilder(context, it, metaData, sdkInstance, progressProperties).buildExpandedProgressTemplate()
            } ?: false
            "imageCarousel" -> ImageCarouselBuilder(
                context, template, metaData, sdkInstance
            ).buildSimpleCarousel()
            "imageBanner" -> ImageBannerBuilder(
                context, template, metaData, sdkInstance
            ).buildExpandedImageBanner()
            "imageBannerText" -> ImageBannerBuilder(
                context, template, metaData, sdkInstance
            ).buildExpandedImageBannerText()
            else -> {
                // Unsupported expanded types are logged with their type string and return false.
                sdkInstance.logger.log {
                    "$tag build() : Given expanded state not supported. Mode: ${expandedStyle.type}"
                }
                false
            }
        }
    }
}
