/*
 * Builds a permission response log line embedding the given payload, with a trailing space.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class PermissionResponsePayloadLog(private val payload: String) : Function0<String> {
    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper permissionResponse() : Payload: $payload "
    }
}
