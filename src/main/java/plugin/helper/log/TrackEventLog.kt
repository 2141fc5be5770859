/*
 * Supplies a constant log prefix for tracking an event, via one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class TrackEventLog : Function0<String> {

    companion object {
        val instance: TrackEventLog = TrackEventLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper trackEvent() : "
}
