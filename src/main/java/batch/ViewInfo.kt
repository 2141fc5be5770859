/*
 * Holds a serializable record of one event, mapping each field to an upper-case JSON key; the
 * action and both time strings are required, while the attributes and flags default to null and
 * may be omitted.
 */
package batch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name sets the type name that polymorphic encoding writes, so it does not
 * change if the Kotlin package does.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.data.ViewInfo")
data class ViewInfo(
    @SerialName("EVENT_ACTION")
    val eventAction: String,
    @SerialName("EVENT_ATTRS")
    val eventAttributes: String? = null,
    @SerialName("EVENT_ATTRS_CUST")
    val eventCustomAttributes: String? = null,
    @SerialName("EVENT_G_TIME")
    val eventGTime: String,
    @SerialName("EVENT_L_TIME")
    val eventLTime: String,
    @SerialName("N_I_E")
    val nonInteractiveEvent: Int? = null,
    @SerialName("IS_PORTFOLIO")
    val isPortfolioAttr: Boolean? = null
)
