/*
 * Supplies a constant log prefix for showing an in-app, via one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class ShowInAppLog : Function0<String> {

    companion object {
        val instance: ShowInAppLog = ShowInAppLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper showInApp() : "
}
