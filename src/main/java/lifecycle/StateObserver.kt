package lifecycle

/** Where the app is: in the foreground or not. */
enum class AppState { ON_FOREGROUND, ON_BACKGROUND }

/** A change of the app's state. */
data class StateChange(val state: AppState)

/** Told when the app changes state (see core.device.ApplicationLifecycleHandler). */
interface StateObserver {
    fun onStateChange(data: StateChange)
}
