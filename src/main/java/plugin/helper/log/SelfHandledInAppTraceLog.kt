/*
 * Supplies a constant self-handled in-app log prefix, exposed through one shared companion
 * instance for reuse.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppTraceLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppTraceLog = SelfHandledInAppTraceLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApp() : "
}
