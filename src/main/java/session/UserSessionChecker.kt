package session

/**
 * Whether SDK calls must carry a user session; the app has none to give, so they don't.
 */
object UserSessionChecker {

    @JvmStatic
    fun isSessionRequired(): Boolean = false
}
