/*
 * Supplies a fixed log message, from one shared instance, reporting that an event payload string
 * was empty.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

@Suppress("RedundantVisibilityModifier")
class EventFromStringEmptyLog : Function0<String> {

    companion object {
        val instance = EventFromStringEmptyLog()
    }

    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper eventFromString() : Event payload is empty"
    }
}
