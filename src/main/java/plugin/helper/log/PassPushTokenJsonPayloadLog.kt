/*
 * Builds a push token log line from a JSON payload on each invoke; a null payload prints as null.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0
import org.json.JSONObject

class PassPushTokenJsonPayloadLog(private val payload: JSONObject?) : Function0<String> {
    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper passPushToken(): Payload: ${payload.toString()}"
    }

}
