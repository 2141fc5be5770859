/*
 * Reacts to app lifecycle state changes by logging each change. When the app comes to the
 * foreground, it creates a new ActivityBinder and runs its foreground handling with the stored
 * context.
 */
package pushbase.state

import android.content.Context
import app.sdk.SdkInstance
import lifecycle.AppState
import lifecycle.StateChange
import lifecycle.StateObserver
import binder.ActivityBinder

internal class PushBaseAppStateObserver(
  private val context: Context,
  private val sdkInstance: SdkInstance
) : StateObserver {
  private val tag = "PushBase_9.2.2_PushBaseAppStateObserver"

  /**
   * Any Throwable is caught and logged at level 1, so failures in the foreground work don't reach
   * the code dispatching the change.
   */
  override fun onStateChange(data: StateChange) {
    try {
      sdkInstance.logger.log { buildStateChangeMessage(data) }
      // Only ON_FOREGROUND triggers work; every other state is just logged.
      when (data.state) {
        AppState.ON_FOREGROUND -> {
          ActivityBinder(sdkInstance).onAppForeground(context)
        }
        else -> {}
      }
    } catch (throwable: Throwable) {
      sdkInstance.logger.log(1, throwable) { buildStateChangeErrorMessage() }
    }
  }

  private fun buildStateChangeErrorMessage() = "$tag onStateChange() : "
  private fun buildStateChangeMessage(data: StateChange) = "$tag onStateChange() : $data"
}
