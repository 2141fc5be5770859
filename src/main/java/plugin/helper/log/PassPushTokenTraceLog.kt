/*
 * Supplies a constant push token log prefix, exposed through one shared companion instance for
 * reuse.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PassPushTokenTraceLog : Function0<String> {

    companion object {
        val instance: PassPushTokenTraceLog = PassPushTokenTraceLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper passPushToken() : "
}
