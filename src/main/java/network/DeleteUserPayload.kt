/*
 * A serializable payload that sends the unique id as identity_value, together with its identity
 * type and a JSON object of query parameters.
 */
package network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("com.moengage.core.internal.model.network.DeleteUserPayload")
data class DeleteUserPayload(
    @SerialName("identity_value")
    val uniqueId: String,
    @SerialName("query_params")
    val queryParams: JsonObject,
    @SerialName("identity_type")
    val identityType: String,
)
