/*
 * Serializable unregistration payload pairing device metadata with a JSON object of query
 * parameters, written under the keys meta and query_params.
 */
package app.registration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import network.data.DeviceMeta

@Serializable
@SerialName("com.moengage.core.internal.model.network.registeration.UnRegisterUserPayload")
data class UnRegisterUserPayload(
    @SerialName("meta")
    val meta: DeviceMeta,
    @SerialName("query_params")
    val queryParams: JsonObject
)
