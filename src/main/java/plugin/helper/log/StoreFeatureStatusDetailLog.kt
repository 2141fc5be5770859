/*
 * Supplies a constant log prefix for storing a feature status, exposed through one shared
 * instance.
 */
package plugin.helper.log

import kotlin.jvm.functions.Function0

class StoreFeatureStatusDetailLog : Function0<String> {

    companion object {
        val instance: StoreFeatureStatusDetailLog = StoreFeatureStatusDetailLog()
    }

    override fun invoke(): String = "MoEPluginBase_5.1.3__PluginHelper storeFeatureStatus() : "
}
