package app.richpush.model

import template.Card
import template.DefaultText

/** One view of a template: its type (stylizedBasic, timer, imageBanner, ...). */
class TemplateStyle(val type: String)

/**
 * A rich push's template, read from the payload's moeFeatures.richPush: the collapsed and
 * expanded views, the fallback texts and the cards (image widgets).
 */
open class Template(
    val templateName: String,
    val collapsedTemplate: TemplateStyle?,
    val expandedTemplate: TemplateStyle?,
    val defaultText: DefaultText,
    val cards: List<Card>
)

/** A timer template counts down to [endTime] (epoch millis). */
class TimerTemplate(base: Template, val endTime: Long) :
    Template(base.templateName, base.collapsedTemplate, base.expandedTemplate, base.defaultText, base.cards)

/** The progress bar of a timer with progress bar: the share of the timer elapsed, in percent. */
class ProgressProperties(val currentProgress: Int)
