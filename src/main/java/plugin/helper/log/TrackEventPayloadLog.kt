/*
 * Builds an event tracking log line that embeds the given event payload string on invoke.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class TrackEventPayloadLog(private val payload: String) : Function0<String> {
    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper trackEvent() : eventPayload: $payload"
    }
}
