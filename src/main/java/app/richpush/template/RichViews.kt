/*
 * Builds the custom notification views of rich push templates from one layout. Each builder wraps
 * a RichViews and calls views() for a fresh RemoteViews holding the title and text. It then adds
 * an image, timer, progress bar or carousel slides and hands the result to the notification
 * builder as the collapsed or expanded content. A build returns false, leaving that view unset,
 * when its image can't be loaded or its timer has ended.
 */
package app.richpush.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import app.device.TimeUtils
import app.richpush.model.Template
import app.sdk.SdkInstance
import com.example.sbi_capital_securities.R
import model.MetaData
import java.net.URL

/**
 * The views the template builders fill (layout moe_rich_push: title, text, timer, progress bar,
 * image) and set on the notification as its collapsed or expanded view.
 */
internal class RichViews(
    private val context: Context,
    private val template: Template,
    private val metaData: MetaData,
    private val sdkInstance: SdkInstance
) {

    fun views(showText: Boolean, image: Bitmap? = null): RemoteViews {
        // A new RemoteViews is made on each call, so the collapsed view, the expanded view and
        // each slide never share state. The image view is touched only when an image is passed.
        val views = RemoteViews(context.packageName, R.layout.moe_rich_push)
        val textVisibility = if (showText) View.VISIBLE else View.GONE
        views.setTextViewText(R.id.moe_title, template.defaultText.title)
        views.setTextViewText(R.id.moe_text, template.defaultText.text)
        views.setViewVisibility(R.id.moe_title, textVisibility)
        views.setViewVisibility(R.id.moe_text, textVisibility)
        if (image != null) {
            views.setImageViewBitmap(R.id.moe_image, image)
            views.setViewVisibility(R.id.moe_image, View.VISIBLE)
        }
        return views
    }

    /** The counting-down timer to [endTime]; false when it has already ended. */
    fun addTimer(views: RemoteViews, endTime: Long): Boolean {
        val remaining = endTime - TimeUtils.getCurrentTimeMillis()
        if (remaining <= 0) return false
        // The chronometer counts against elapsedRealtime, not wall-clock time, so the wall-clock
        // remainder is added to it. With 90000 ms left, the base lies 90 s ahead and the countdown
        // starts at 1:30.
        views.setChronometer(R.id.moe_timer, SystemClock.elapsedRealtime() + remaining, null, true)
        views.setChronometerCountDown(R.id.moe_timer, true)
        views.setViewVisibility(R.id.moe_timer, View.VISIBLE)
        return true
    }

    fun addProgress(views: RemoteViews, progress: Int) {
        // The maximum is 100, so progress is a percent; false keeps the bar determinate.
        views.setProgressBar(R.id.moe_progress, 100, progress, false)
        views.setViewVisibility(R.id.moe_progress, View.VISIBLE)
    }

    /** The image widget of card [index], fetched from its link; null when missing or unreadable. */
    fun image(index: Int = 0): Bitmap? {
        // Takes the content of the first widget named image in card index. An index past the
        // cards, no such widget or a null content each give null.
        val link = template.cards.getOrNull(index)?.widgets?.firstOrNull { it.name == "image" }?.content ?: return null
        return try {
            // The fetch and decode run on the calling thread. Any exception, from a bad link or a
            // failed download, is logged and gives null.
            URL(link).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "RichPush RichViews image() : " }
            null
        }
    }

    /**
     * This always returns true, so a builder's result turns false only through its own checks.
     */
    fun setCollapsed(views: RemoteViews): Boolean {
        metaData.builder.setCustomContentView(views)
        return true
    }

    fun setExpanded(views: RemoteViews): Boolean {
        metaData.builder.setCustomBigContentView(views)
        return true
    }
}

/** Title and text, with the first card's image when expanded. */
internal class StylizedBasicBuilder(context: Context, template: Template, metaData: MetaData, sdkInstance: SdkInstance) {
    private val rich = RichViews(context, template, metaData, sdkInstance)

    fun buildCollapsedStylizedBasic(): Boolean = rich.setCollapsed(rich.views(true))

    /**
     * Without an image, the expanded view still shows with text only, so this succeeds even when
     * the fetch fails.
     */
    fun buildExpandedStylizedBasic(): Boolean = rich.setExpanded(rich.views(true, rich.image()))
}

/** The first card's image alone, or with the texts (imageBannerText). */
internal class ImageBannerBuilder(context: Context, template: Template, metaData: MetaData, sdkInstance: SdkInstance) {
    private val rich = RichViews(context, template, metaData, sdkInstance)

    /**
     * The texts are hidden and the image alone is shown; with no image, no view is set and the
     * result is false.
     */
    fun buildCollapsedImageBanner(): Boolean = rich.image()?.let { rich.setCollapsed(rich.views(false, it)) } ?: false

    fun buildExpandedImageBanner(): Boolean = rich.image()?.let { rich.setExpanded(rich.views(false, it)) } ?: false

    fun buildExpandedImageBannerText(): Boolean = rich.image()?.let { rich.setExpanded(rich.views(true, it)) } ?: false
}

/** The cards' images: the expanded view flips through a slide for each card. */
internal class ImageCarouselBuilder(context: Context, private val template: Template, metaData: MetaData, sdkInstance: SdkInstance) {
    private val rich = RichViews(context, template, metaData, sdkInstance)

    fun buildSimpleCarousel(): Boolean {
        // Cards whose image fails are dropped, so three cards with the second unreadable give two
        // slides. With none left, the return inside ifEmpty leaves the method with false.
        val slides = template.cards.indices.mapNotNull { rich.image(it) }.ifEmpty { return false }
        val views = rich.views(true)
        slides.forEach { views.addView(R.id.moe_carousel, rich.views(false, it)) }
        views.setViewVisibility(R.id.moe_carousel, View.VISIBLE)
        return rich.setExpanded(views)
    }
}

/** The texts with a timer counting down to the template's end time, and a progress bar. */
internal class TimerBuilder(
    context: Context,
    private val template: app.richpush.model.TimerTemplate,
    metaData: MetaData,
    sdkInstance: SdkInstance,
    private val progressProperties: app.richpush.model.ProgressProperties
) {
    private val rich = RichViews(context, template, metaData, sdkInstance)

    /**
     * The image, when asked for, is fetched before the timer is checked. The views are null once
     * the end time has passed, and a progress bar is added only to views with a running timer.
     */
    private fun timerViews(withProgress: Boolean, withImage: Boolean) = rich.views(true, if (withImage) rich.image() else null).takeIf {
        rich.addTimer(it, template.endTime)
    }?.also { if (withProgress) rich.addProgress(it, progressProperties.currentProgress) }

    fun buildCollapsedTimerTemplate(): Boolean = timerViews(false, false)?.let { rich.setCollapsed(it) } ?: false

    fun buildExpandedTimerTemplate(): Boolean = timerViews(false, true)?.let { rich.setExpanded(it) } ?: false

    fun buildCollapsedProgressTemplate(): Boolean = timerViews(true, false)?.let { rich.setCollapsed(it) } ?: false

    fun buildExpandedProgressTemplate(): Boolean = timerViews(true, true)?.let { rich.setExpanded(it) } ?: false
}
