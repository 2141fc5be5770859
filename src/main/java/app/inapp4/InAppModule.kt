package app.inapp4

import android.content.Context
import app.async.Job
import app.device.DeviceUtils
import app.device.TimeUtils
import app.model.GlobalState
import app.sdk.Event
import app.sdk.SdkInstance
import campaigns.Campaign
import com.moengage.inapp.internal.d_2
import listeners.PayloadHandler
import org.json.JSONObject

/**
 * The in-app module's state for one SDK instance: whether it may run, its meta sync and its
 * delays, and the app's payload handler.
 */
internal class InAppModule(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_InAppModule"

    val metaSyncManager = MetaSyncManager(sdkInstance)

    /**
     * The app's handler for navigation, custom and permission actions.
     */
    var payloadHandler: PayloadHandler? = null

    fun isMetaSynced(): Boolean = metaSyncManager.isMetaSynced()

    /**
     * True while the app and the server allow in-apps for this instance.
     */
    fun isEnabled(): Boolean =
        sdkInstance.remoteConfig.isAppEnabled && sdkInstance.remoteConfig.moduleStatus.isInAppEnabled

    fun getGlobalState(): GlobalState = InAppSdkRegistry.getMetaStorage(context, sdkInstance).getCurrentState()

    /**
     * Shows the best of the trigger campaigns whose trigger events happened.
     */
    fun addPendingCampaigns(context: Context, campaigns: Map<Campaign, Event>) {
        sdkInstance.logger.log { "$tag addPendingCampaigns() : ${campaigns.keys.map { it.meta.campaignId }}" }
        sdkInstance.taskManager.execute(Job("INAPP_SHOW_TRIGGERED_IN_APP", false) {
            InAppDisplayManager(context, sdkInstance).showTriggeredInApp(campaigns)
        })
    }

    /**
     * Starts a test in-app session for [testMeta] and shows the campaign under test.
     */
    fun showTestInApp(context: Context, testMeta: JSONObject) {
        val metaStorage = InAppSdkRegistry.getMetaStorage(context, sdkInstance)
        metaStorage.storeMetaState(testMeta.put("session_start_time", TimeUtils.getCurrentTimeMillis()))
        InAppSdkRegistry.getCampaignRepository(sdkInstance).updateNortaVanCache(metaStorage.getMetaState())
        val payload = metaStorage.fetchTestCampaign(testMeta.getString("campaignId")) ?: return
        DeviceUtils.runOnMainThread {
            val activity = d_2.L() ?: return@runOnMainThread
            val viewHandler = InAppSdkRegistry.getHandler(sdkInstance).P1()
            val view = viewHandler.o0(payload, InAppUtils.getScreenDimensions(activity)) ?: return@runOnMainThread
            viewHandler.Y(activity, view, payload)
        }
    }
}
