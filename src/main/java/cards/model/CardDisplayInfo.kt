/*
 * Bundles a card's id and payload with its global campaign state and display control.
 */
package cards.model

import cards.common.DisplayControl
import org.json.JSONObject

internal class CardDisplayInfo(
  val cardId: String,
  val globalCampaignState: GlobalCampaignState,
  val displayControl: DisplayControl,
  val campaignPayload: JSONObject
)
