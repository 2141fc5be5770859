/*
 * Carries a single optional settlement type, null unless given.
 */
package app.portfolio

data class ValuationSummaryRequest(
    val settlementType: String? = null
)
