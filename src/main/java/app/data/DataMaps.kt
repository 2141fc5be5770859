package app.data

import app.bundle.MapBundle
import app.bundles.Bundle2

/**
 * A bundle filled by [builder].
 */
fun buildDataMap(builder: Bundle2.() -> Unit): Bundle2 = MapBundle().apply(builder)

fun emptyDataMap(): Bundle2 = MapBundle()
