/*
 * Serializable metadata for a config payload, carrying the list of integration entries.
 */
package config

import app.sdk.IntegrationMeta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.internal.model.network.config.ConfigMeta")
data class ConfigMeta(
    val integrations: List<IntegrationMeta>
) {
}
