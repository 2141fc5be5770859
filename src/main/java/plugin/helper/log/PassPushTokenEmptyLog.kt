/*
 * Supplies a fixed log message, via one shared instance, reporting an empty push token payload.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

@Suppress("RedundantVisibilityModifier")
class PassPushTokenEmptyLog : Function0<String> {

    companion object {
        val instance = PassPushTokenEmptyLog()
    }

    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper passPushToken() Payload is empty"
    }
}
