/*
 * Builds a user identities log line that embeds the given payload string.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class UserIdentitiesPayloadLog(private val payload: String) : Function0<String> {
    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper getUserIdentities() : payload: $payload"
}
