/*
 * Supplies, via one shared instance, a fixed log prefix for the device identifier tracking call.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class DeviceIdTrackingLog : Function0<String> {
    companion object {
        val instance: DeviceIdTrackingLog = DeviceIdTrackingLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper deviceIdentifierTracking(): "
}
