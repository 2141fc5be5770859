/*
 * Serializable pair of integration type and version, encoded under a fixed serial name.
 */
package app.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.internal.model.IntegrationMeta")
data class IntegrationMeta(val type: String, val version: String)
