/*
 * Carries a campaign's keyed show counts, active flag, and delivered and seen times.
 */
package cards.model

internal class GlobalCampaignState(
  val showCounts: Map<String, Long>,
  val isActive: Boolean,
  val deliveredTime: Long,
  val seenTime: Long
)
