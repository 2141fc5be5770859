package activity

import app.sdk.SdkInstance
import core.device.AnalyticsController

/**
 * Tells an instance's observers that the user's identifiers were set or changed.
 */
internal object ActivityBinder {

    fun onIdentifiersSet(sdkInstance: SdkInstance, identifiers: Map<String, String>) =
        AnalyticsController.getStateNotifier(sdkInstance).notifyUserIdentitySet(identifiers)

    fun onIdentifiersUpdated(sdkInstance: SdkInstance, identifiers: Map<String, String>, previous: Map<String, String>) =
        AnalyticsController.getStateNotifier(sdkInstance).notifyUserIdentityUpdated(identifiers, previous)
}
