package app.sync

/**
 * The result of evaluating a campaign against its path.
 */
enum class EvaluationResult {
    SUCCESS,
    PATH_NOT_COMPLETED,
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_EXPIRED,
}
