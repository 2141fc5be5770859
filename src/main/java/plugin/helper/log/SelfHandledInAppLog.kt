/*
 * Supplies a constant log prefix for fetching a self-handled in-app, via one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppLog = SelfHandledInAppLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApp() : "
}
