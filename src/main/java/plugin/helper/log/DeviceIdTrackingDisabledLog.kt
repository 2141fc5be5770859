/*
 * Supplies a fixed log message, through a shared singleton instance, saying device-id tracking is
 * being disabled.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class DeviceIdTrackingDisabledLog : Function0<String> {
    companion object {
        val instance: DeviceIdTrackingDisabledLog = DeviceIdTrackingDisabledLog()
    }

    override fun invoke(): String =
        "MoEPluginBase_5.1.3__PluginHelper deviceIdentifierTrackingStatusUpdate(): disabling device-id tracking."
}
