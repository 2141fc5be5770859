/*
 * Supplies a constant log prefix for passing a push payload, shared through one companion
 * instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PassPushPayloadLog : Function0<String> {

    companion object {
        val instance: PassPushPayloadLog = PassPushPayloadLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper passPushPayload() : "
}
