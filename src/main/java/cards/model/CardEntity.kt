/*
 * Stored form of a card: its identity, category, visibility, pin, deletion and new flags,
 * priority, campaign state and raw JSON payload.
 */
package cards.model

import cards.common.VisibilityStatus
import org.json.JSONObject

/**
 * Internal representation of a Card.
 */
internal class CardEntity(
  val id: Long,
  val cardId: String,
  val visibilityStatus: VisibilityStatus,
  val category: String,
  val lastUpdatedTime: Long,
  val campaignPayload: JSONObject,
  val isPinned: Boolean,
  val campaignState: CampaignState,
  val deletionTime: Long,
  val isNewCard: Boolean,
  val isDeleted: Boolean,
  val priority: Int,
) {

  /**
   * The class is not a data class, so this text is written by hand and equality stays by
   * reference.
   */
  override fun toString(): String {
    // All twelve fields are printed, including the whole payload JSON, so the output grows with
    // the payload.
    return "CardEntity(id=$id, cardId='$cardId'," +
      " visibilityStatus=$visibilityStatus, category='$category'," +
      " lastUpdatedTime=$lastUpdatedTime, " +
      "campaignPayload=$campaignPayload, isPinned=$isPinned, campaignState=$campaignState, " +
      "deletionTime=$deletionTime, isNewCard=$isNewCard, isDeleted=$isDeleted, priority=$priority)"
  }
}
