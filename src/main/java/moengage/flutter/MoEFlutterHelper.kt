/*
 * Lazily creates one shared helper and forwards device configuration changes to the InApp module
 * handler, but only when that handler is loaded; otherwise it logs and returns.
 */
package moengage.flutter

import app.inapp3.InAppManager
import app.log.Logger
import inapp.InAppModuleHandler

class MoEFlutterHelper {

    private val logTag = "MoEFlutter_MoEFlutterHelper"

    companion object {

        private var instance: MoEFlutterHelper? = null

        @JvmStatic
        fun getInstance(): MoEFlutterHelper {
            // The unlocked read returns a stored helper directly; the second check inside the
            // class lock reuses an instance another caller stored first.
            return instance ?: synchronized(MoEFlutterHelper::class.java) {
                val currentInstance = instance ?: MoEFlutterHelper()
                instance = currentInstance
                currentInstance
            }
        }
    }


    /**
     * Passes a device configuration change on to the InApp module,
     * if that module is loaded.
     */
    fun onConfigurationChanged() {
        Logger.log {
            "$logTag onConfigurationChanged() : "
        }
        if (!InAppManager.isHandlerLoaded()) {
            Logger.log {
                "$logTag onConfigurationChanged() : InApp module not found."
            }
            return
        }
        InAppModuleHandler.getInstance().onConfigurationChanged()
    }
}
