/*
 * Builds a nudge log line that embeds the given payload string on invoke.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class ShowNudgePayloadLog(private val payload: String) : Function0<String> {
    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper showNudge() : Payload: $payload"
    }
}
