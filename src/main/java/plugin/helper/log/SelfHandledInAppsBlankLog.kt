/*
 * Supplies a fixed log message, through one shared instance, reporting a blank payload for
 * self-handled in-apps.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppsBlankLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppsBlankLog = SelfHandledInAppsBlankLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApps(): Payload is blank."
}
