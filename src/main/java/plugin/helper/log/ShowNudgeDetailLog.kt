/*
 * Supplies a constant log prefix for showing a nudge, via one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class ShowNudgeDetailLog : Function0<String> {

    companion object {
        val instance: ShowNudgeDetailLog = ShowNudgeDetailLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper showNudge(): "
}
