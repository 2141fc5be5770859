package notification.handler

import app.sdk.SdkInstance

/**
 * Keeps which collapsed stylized templates are being shown, by collapse key, while a push is built.
 */
internal class StylizedBasicBuilder(private val sdkInstance: SdkInstance) {

    fun clearCollapsedState(collapseKey: String) {
        collapsedKeys.remove(collapseKey)
    }

    companion object {
        val collapsedKeys: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
    }
}
