/*
 * Supplies a fixed log message, through one shared instance, stating that a nudge payload can't be
 * empty.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class ShowNudgeEmptyPayloadLog : Function0<String> {

    companion object {
        val instance: ShowNudgeEmptyPayloadLog = ShowNudgeEmptyPayloadLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper showNudge() : Payload can't be empty"
}
