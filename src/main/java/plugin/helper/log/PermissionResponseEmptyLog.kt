/*
 * Supplies a fixed log message, through one shared instance, reporting that a permission response
 * payload is empty.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PermissionResponseEmptyLog : Function0<String> {

    companion object {
        val instance: PermissionResponseEmptyLog = PermissionResponseEmptyLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper permissionResponse() : Payload is empty"
}
