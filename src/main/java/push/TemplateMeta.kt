package push

/** The template a notification was built with, carried on its intents (moe_template_meta). */
class TemplateMeta(val templateName: String, val baseTemplate: Int, val templateExtension: Int)
