package app.richpush.handler

/**
 * The template types this build renders, and the makers whose devices get the small layouts.
 */
internal object SharedPrefMigrator {

    fun getCollapsedTemplateTypes(): Set<String> = setOf("stylizedBasic", "timer", "timerWithProgressbar", "imageBanner")

    fun getExpandedTemplateTypes(): Set<String> =
        setOf("stylizedBasic", "timer", "timerWithProgressbar", "imageBanner", "imageBannerText", "imageCarousel")

    fun getSmallLayoutManufacturers(): Set<String> = emptySet()
}
