package session

/**
 * Why a test in-app session ended.
 */
enum class EligibilityCallback {
    SESSION_EXPIRED,
}
