/*
 * Supplies a constant log prefix for self-handled in-apps, exposed through one shared companion
 * instance for reuse.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppsTraceLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppsTraceLog = SelfHandledInAppsTraceLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApps() : "
}
