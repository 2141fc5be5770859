package user.state

/**
 * An observer of an instance's user and session events.
 */
interface HapticConfig {
    fun onStateChanged(stateData: UserStateData)
}
