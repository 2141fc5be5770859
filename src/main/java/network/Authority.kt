/*
 * A serializable endpoint URL with a mutable flag marking it blocked.
 */
package network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.internal.model.network.Authority")
data class Authority(
    val url: String,
    var isBlocked: Boolean,
)
