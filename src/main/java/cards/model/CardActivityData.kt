/*
 * Serializable activity record for one card, keyed by card id; every other field defaults to null,
 * so it may be missing from the encoded input.
 */
package cards.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class serial name is fixed, so renaming or moving the class leaves its encoded type name
 * unchanged.
 */
@Serializable
@SerialName("com.moengage.cards.core.internal.model.CardActivityData")
internal data class CardActivityData(
  @SerialName("card_id")
  val cardId: String,
  @SerialName("show_count")
  val showCount: Long? = null,
  @SerialName("first_delivered")
  val firstDelivered: Long? = null,
  @SerialName("first_seen")
  val firstSeen: Long? = null,
  @SerialName("is_clicked")
  val isClicked: Boolean? = null,
)
