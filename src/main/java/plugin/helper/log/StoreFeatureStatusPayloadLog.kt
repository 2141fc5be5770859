/*
 * Builds a feature status log line embedding the given payload string, with no colon after the
 * label.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class StoreFeatureStatusPayloadLog(private val payload: String) : Function0<String> {
    override fun invoke(): String {
        return "MoEPluginBase_5.1.3__PluginHelper storeFeatureStatus() : Payload $payload"
    }
}
