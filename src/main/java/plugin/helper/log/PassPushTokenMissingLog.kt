/*
 * Supplies a fixed log message, shared through one companion instance, stating that a push token
 * cannot be empty.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

@Suppress("RedundantVisibilityModifier")
class PassPushTokenMissingLog : Function0<String> {

    companion object {
        val instance = PassPushTokenMissingLog()
    }

    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper passPushToken(): token cannot be empty."
    }
}
