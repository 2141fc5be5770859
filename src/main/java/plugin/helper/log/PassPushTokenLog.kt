/*
 * Supplies a constant log prefix for the push token call, through one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PassPushTokenLog : Function0<String> {

    companion object {
        val instance: PassPushTokenLog = PassPushTokenLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper passPushToken() : "
}
