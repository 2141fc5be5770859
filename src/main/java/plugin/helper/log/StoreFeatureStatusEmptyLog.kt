/*
 * Supplies a fixed log message, through one shared instance, reporting an empty feature status
 * payload.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class StoreFeatureStatusEmptyLog : Function0<String> {

    companion object {
        val instance: StoreFeatureStatusEmptyLog = StoreFeatureStatusEmptyLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper storeFeatureStatus() : Payload empty"
}
