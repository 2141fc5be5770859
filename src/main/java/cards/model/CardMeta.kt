/*
 * Card metadata that pairs identity, category, pin and deletion details with display control, a
 * free-form metaData map and the raw JSON payload.
 */
package cards.model

import cards.common.DisplayControl
import org.json.JSONObject

internal class CardMeta(
  val id: Long,
  val cardId: String,
  val category: String,
  val isPinned: Boolean,
  val campaignState: CampaignState,
  val deletionTime: Long,
  val displayControl: DisplayControl,
  val metaData: Map<String, Any>,
  val isNewCard: Boolean,
  val updatedTime: Long,
  val campaignPayload: JSONObject
) {

  /**
   * Prints all eleven fields, including the full metaData map and payload JSON.
   */
  override fun toString(): String {
    return "CardMeta(id=$id, cardId='$cardId', category='$category', isPinned=$isPinned," +
      " campaignState=$campaignState, deletionTime=$deletionTime, displayControl=$displayControl," +
      " metaData=$metaData, isNewCard=$isNewCard," +
      " updatedTime=$updatedTime," +
      " campaignPayload=$campaignPayload)"
  }

}
