/*
 * Implements DebuggerController by forwarding every call, along with the context and sdkInstance
 * captured at construction, to static helpers. Session id, version, log config and reset go
 * through MetaDataProvider, and enabling or disabling the debugger goes through LoaderSettings.
 * Nothing is cached, so each getter read queries MetaDataProvider again.
 */
package app.debugger

import android.content.Context
import app.log.LoaderSettings
import app.sdk.SdkInstance
import config.DebuggerInfo
import config.RegistrationType
import core.device.MetaDataProvider

class DebuggerBridge : DebuggerController {

    constructor(context: Context, sdkInstance: SdkInstance) {
        this.context = context
        this.sdkInstance = sdkInstance
    }

    private val context: Context
    private val sdkInstance: SdkInstance
    override val sessionId: String?
        get() {
            return MetaDataProvider.getDebuggerSessionId(context, sdkInstance)
        }

    override fun setSessionId(sessionId: String) {
        MetaDataProvider.storeDebuggerSessionId(context, sdkInstance, sessionId)
        return

    }

    override val version: String
        get() {
            return MetaDataProvider.getDebuggerVersion(context, sdkInstance)
        }

    override fun setDebuggerLogConfig(debuggerLogConfig: DebuggerInfo) {
        MetaDataProvider.storeDebuggerLogConfig(context, sdkInstance, debuggerLogConfig)
        return
    }

    override fun reset() {
        MetaDataProvider.resetDebuggerData(context, sdkInstance)
        return
    }

    override val debuggerLogConfig: DebuggerInfo
        get() {
            return MetaDataProvider.getDebuggerLogConfig(context, sdkInstance)
        }

    /**
     * Enabling registers the SDK_DEBUGGER registration type, but disabling calls a separate
     * unregisterDebugger rather than unregistering that type.
     */
    override fun enableDebugger() {
        LoaderSettings.registerFeature(context, sdkInstance, RegistrationType.SDK_DEBUGGER)
        return
    }

    override fun disableDebugger() {
        LoaderSettings.unregisterDebugger(context, sdkInstance)
        return
    }
}
