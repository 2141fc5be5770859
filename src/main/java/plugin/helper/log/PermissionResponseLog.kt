/*
 * Supplies a constant log prefix for handling a permission response, through one shared instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PermissionResponseLog : Function0<String> {

    companion object {
        val instance: PermissionResponseLog = PermissionResponseLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper permissionResponse() : "
}
