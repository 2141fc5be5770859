/*
 * Supplies a constant feature status log prefix, exposed through one shared companion instance for
 * reuse.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class StoreFeatureStatusLog : Function0<String> {

    companion object {
        val instance: StoreFeatureStatusLog = StoreFeatureStatusLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper storeFeatureStatus() : "
}
