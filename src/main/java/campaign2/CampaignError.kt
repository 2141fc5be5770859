/*
 * Immutable error value: a code, a message and whether a parsing exception occurred.
 */
package campaign2

data class CampaignError(
  val code: Int,
  val message: String,
  val hasParsingException: Boolean
)
