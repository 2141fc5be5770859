/*
 * Builds a push token log line that embeds the given payload string on each invoke.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PassPushTokenPayloadLog(private val payload: String) : Function0<String> {
    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper passPushToken(): Payload: $payload"
    }

}
