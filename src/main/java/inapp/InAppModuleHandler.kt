package inapp

import app.inapp4.InAppSdkRegistry
import core.device.AnalyticsController
import core.device.SdkInstanceRegistry

/**
 * The in-app module's entry for the plugins.
 */
class InAppModuleHandler private constructor() {

    /**
     * After a rotation, in-apps that don't support the new orientation leave the screen.
     */
    fun onConfigurationChanged() {
        SdkInstanceRegistry.allInstances().values.forEach {
            InAppSdkRegistry.getHandler(it).P1().onConfigurationChanged(AnalyticsController.applicationContext)
        }
    }

    companion object {
        private val instance = InAppModuleHandler()

        @JvmStatic
        fun getInstance(): InAppModuleHandler = instance
    }
}
