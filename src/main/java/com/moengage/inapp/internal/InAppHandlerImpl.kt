package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.async.Job
import app.data.SyncType
import app.inapp3.InAppHandler
import app.inapp4.InAppDisplayManager
import app.inapp4.InAppSdkRegistry
import app.nortavan.NortaVanEventHelper
import app.sdk.Event
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import app.sync.CampaignModule
import app.trigger.TriggerRegistry
import constants.DbAdapter
import core.device.AnalyticsController
import core.device.SdkInstanceRegistry
import inapp.InAppCampaignsTable
import database.QueryParams
import org.json.JSONObject
import storage.decryptIfEnabled
import storage.encryptIfEnabled
import user.state.HapticConfig
import user.state.RegistrationResult
import user.state.UserStateData

/**
 * The in-app module: the SDK core hands it the instance's start, the activities, the tracked
 * events, pushes and data syncs.
 */
class InAppHandlerImpl : InAppHandler {

    private val tag = "InApp_9.4.0_InAppHandlerImpl"

    /**
     * Loads the stored campaigns, starts the trigger evaluation and syncs the meta.
     */
    override fun initialise(context: Context, sdkInstance: SdkInstance) {
        val instanceId = sdkInstance.instanceMeta.instanceId
        AnalyticsController.getStateNotifier(sdkInstance).addObserver(synchronized(stateObservers) {
            stateObservers.getOrPut(instanceId) {
                object : HapticConfig {
                    override fun onStateChanged(stateData: UserStateData) = onUserStateChanged(instanceId, stateData)
                }
            }
        })
        sdkInstance.taskManager.submit(Job("INAPP_INITIALISE", false) {
            val repository = InAppSdkRegistry.getCampaignRepository(sdkInstance)
            val metaStorage = InAppSdkRegistry.getMetaStorage(context, sdkInstance)
            repository.updateCache(metaStorage)
            repository.updateNortaVanCache(metaStorage.getMetaState())
            val triggeredInAppHandler = InAppSdkRegistry.getTriggeredInAppHandler(context, sdkInstance)
            triggeredInAppHandler.onAppOpen2()
            triggeredInAppHandler.syncTriggeredInApps()
            syncMeta(context, sdkInstance)
        })
    }

    /**
     * One observer of the user's state per instance id; it acts for the instance started under that
     * id last.
     */
    private val stateObservers = mutableMapOf<String, HapticConfig>()

    /**
     * A new session shows the best of the session campaigns; a change of the user's identity syncs
     * the meta at once for the new identity.
     */
    private fun onUserStateChanged(instanceId: String, stateData: UserStateData) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(instanceId) ?: return
        when (stateData.state) {
            RegistrationResult.SESSION_CHANGED -> sdkInstance.taskManager.submit(Job("INAPP_SESSION_CHANGE", false) {
                InAppDisplayManager(AnalyticsController.applicationContext, sdkInstance).showSessionChangeInApp()
            })
            RegistrationResult.USER_IDENTITY_SET, RegistrationResult.USER_IDENTITY_UPDATED ->
                sdkInstance.taskManager.submit(Job("INAPP_IDENTITY_CHANGE", false) {
                    syncMeta(AnalyticsController.applicationContext, sdkInstance, SyncType.IMMEDIATE, stateData)
                })
            else -> {}
        }
    }

    private fun syncMeta(context: Context, sdkInstance: SdkInstance, syncType: SyncType = SyncType.APP_OPEN, stateData: UserStateData? = null) {
        InAppSdkRegistry.getModule(context, sdkInstance).metaSyncManager.syncMeta(
            context, syncType, stateData,
            onMetaSyncSuccess = {
                InAppSdkRegistry.getCampaignRepository(sdkInstance)
                    .updateNortaVanCache(InAppSdkRegistry.getMetaStorage(it, sdkInstance).getMetaState())
                InAppSdkRegistry.getTriggeredInAppHandler(it, sdkInstance).processPendingCampaigns()
                InAppSdkRegistry.getNortaVanTracker(sdkInstance).processPendingNortaVanEvents()
            },
            onMetaSyncFailed = { sdkInstance.logger.log(1) { "$tag syncMeta() : meta sync failed" } }
        )
    }

    override fun getModuleInfo(): List<ModuleInfo> = listOf(ModuleInfo("inapp", "9.4.0"))

    override fun onActivityCreated(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        d_2.onActivityShown(activity)
        NortaVanEventHelper.trackActivityLaunchEventInBackground(activity.applicationContext)
    }

    override fun onActivityResumed(activity: Activity) = d_2.onActivityShown(activity)

    override fun onActivityPaused(activity: Activity) = d_2.onActivityHidden(activity)

    override fun onActivityStopped(activity: Activity) = d_2.onActivityHidden(activity)

    /**
     * Syncs the meta of every instance whose sync interval has passed.
     */
    override fun setupOnAppForeground(context: Context) {
        SdkInstanceRegistry.allInstances().values.forEach {
            it.taskManager.submit(Job("INAPP_APP_FOREGROUND", false) { syncMeta(context, it) })
        }
    }

    /**
     * A push carrying a test in-app starts its test session and shows the campaign under test.
     */
    override fun handlePushPayload(context: Context, sdkInstance: SdkInstance, pushPayload: Bundle) {
        val testMeta = pushPayload.getString(TEST_IN_APP_KEY) ?: return
        sdkInstance.taskManager.submit(Job("INAPP_TEST_IN_APP", false) {
            InAppSdkRegistry.getModule(context, sdkInstance).showTestInApp(context, JSONObject(testMeta))
        })
    }

    /**
     * A tracked event goes to the trigger evaluation.
     */
    override fun handleSdkAction(context: Context, sdkInstance: SdkInstance, action: Event) {
        InAppSdkRegistry.getTriggeredInAppHandler(context, sdkInstance).showTriggeredInApp(action)
    }

    override fun syncData(context: Context, sdkInstance: SdkInstance) =
        InAppSdkRegistry.getHandler(sdkInstance).syncData(context)

    override fun syncAndResetData(context: Context, sdkInstance: SdkInstance) {
        syncData(context, sdkInstance)
        sdkInstance.taskManager.submit(Job("INAPP_RESET", false) { clearData(context, sdkInstance) })
    }

    /**
     * Forgets the campaigns, the trigger paths, the stats and the test session.
     */
    override fun clearData(context: Context, sdkInstance: SdkInstance) {
        InAppSdkRegistry.getMetaStorage(context, sdkInstance).clearData()
        InAppSdkRegistry.getCampaignRepository(sdkInstance).updateCache(InAppSdkRegistry.getMetaStorage(context, sdkInstance))
        InAppSdkRegistry.getCampaignRepository(sdkInstance).updateNortaVanCache(null)
        TriggerRegistry.getTriggerHandler(context, sdkInstance, CampaignModule.IN_APP).deleteAllCampaignPaths()
    }

    /**
     * Copies the stored campaigns from the plain database into the encrypted one.
     */
    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        unencryptedDbAdapter.query(InAppCampaignsTable.TABLE_NAME, QueryParams(InAppCampaignsTable.COLUMNS, null))?.use {
            while (it.moveToNext()) {
                val values = android.content.ContentValues()
                android.database.DatabaseUtils.cursorRowToContentValues(it, values)
                values.remove("_id")
                val campaignMeta = decryptIfEnabled(context, unencryptedSdkInstance, values.getAsString("campaign_meta"))
                values.put("campaign_meta", encryptIfEnabled(context, encryptedSdkInstance, campaignMeta))
                encryptedDbAdapter.insert(InAppCampaignsTable.TABLE_NAME, values)
            }
        }
    }

    private companion object {
        /**
         * The push key of a test in-app: the test meta JSON (campaignId, moe_cid_attr,
         * test_inapp_version).
         */
        const val TEST_IN_APP_KEY = "moe_test_inapp"
    }
}
