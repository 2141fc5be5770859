/*
 * Supplies a fixed log message, through one shared instance, announcing an attempt to provide
 * self-handled in-apps.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class SelfHandledInAppsAttemptLog : Function0<String> {

    companion object {
        val instance: SelfHandledInAppsAttemptLog = SelfHandledInAppsAttemptLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getSelfHandledInApps() : Will try to provide self-handled in-app "
}
