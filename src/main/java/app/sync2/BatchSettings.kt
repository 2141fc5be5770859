/*
 * Holds the batch size limit, the module naming settings and one lazily built Json configuration
 * that BatchHelper uses to encode batches and measure their size.
 */
package app.sync2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

internal object BatchSettings {
    const val MAX_BATCH_SIZE = 199680
    val sdkNameMappings = mapOf("moe-android-sdk" to "moeSdk")
    const val APP_MODULE_NAME = "app"

    private val jsonInstance by lazy {
        createJsonConfig()
    }

    fun getJson(): Json = jsonInstance

    private fun createJsonConfig(): Json = Json {
        configureJson(this)
    }

    private fun configureJson(jsonBuilder: JsonBuilder) {
        jsonBuilder.ignoreUnknownKeys = true
        // Null fields are left out of the encoded output, so absent metadata adds no bytes.
        jsonBuilder.explicitNulls = false
        jsonBuilder.encodeDefaults = true
        jsonBuilder.isLenient = true
    }
}
