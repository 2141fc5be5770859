/*
 * Supplies a constant log prefix for reading user identities, via one shared companion instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class UserIdentitiesLog : Function0<String> {

    companion object {
        val instance: UserIdentitiesLog = UserIdentitiesLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getUserIdentities() : "
}
