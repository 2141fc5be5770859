package types

/**
 * A push opt-in campaign asks for the notification permission.
 */
enum class CampaignSubType {
    GENERAL,
    PUSH_OPT_IN,
}
