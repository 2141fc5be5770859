/*
 * Supplies a constant nudge log prefix, exposed through one shared companion instance for reuse.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class ShowNudgeLog : Function0<String> {

    companion object {
        val instance: ShowNudgeLog = ShowNudgeLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper showNudge(): "
}
