/*
 * Supplies a fixed log message, through one shared instance, announcing an attempt to provide a
 * single self-handled in-app.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppAttemptLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppAttemptLog = SelfHandledInAppAttemptLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApp() : Will try to provide self-handled in-app "
}
