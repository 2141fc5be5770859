/*
 * Serializable config request body pairing raw JSON query parameters with optional metadata.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * meta may be absent when decoding, in which case it defaults to null.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.network.config.ConfigPayload")
data class ConfigPayload(
    @SerialName("query_params")
    val queryParams: JsonObject,
    val meta: ConfigMeta? = null
) {
}
