/*
 * Supplies a constant log prefix for passing a push token, exposed as one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PassPushTokenDetailLog : Function0<String> {

    companion object {
        val instance: PassPushTokenDetailLog = PassPushTokenDetailLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper passPushToken(): "
}
