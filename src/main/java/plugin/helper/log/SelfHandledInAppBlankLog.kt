/*
 * Supplies a fixed log message, through one shared instance, reporting a blank self-handled in-app
 * payload.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppBlankLog : Function0<String> {
    companion object {
        val instance: SelfHandledInAppBlankLog = SelfHandledInAppBlankLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApp(): Payload is blank."
}
