/*
 * Supplies a constant log prefix for fetching self-handled in-apps, via one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppsLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppsLog = SelfHandledInAppsLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApps() : "
}
