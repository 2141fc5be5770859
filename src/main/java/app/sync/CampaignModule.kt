package app.sync

/**
 * The modules whose campaigns the trigger evaluator keeps paths for.
 */
enum class CampaignModule {
    IN_APP,
}
