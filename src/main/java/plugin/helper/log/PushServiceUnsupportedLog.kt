/*
 * Supplies a fixed log message, via one shared instance, stating that the push service is not
 * supported.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

@Suppress("RedundantVisibilityModifier")
class PushServiceUnsupportedLog : Function0<String> {

    companion object {
        val instance = PushServiceUnsupportedLog()
    }

    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper passPushToken() : Push Service Not supported"
    }
}
