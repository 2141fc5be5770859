/*
 * Forwards trigger-module requests to per-instance objects. Most calls fetch a handler, cache
 * manager or repository from TriggerRegistry for the given SdkInstance and CampaignModule, then
 * delegate one call to it. migrateData instead builds a TriggerPathMigrator for the unencrypted
 * and encrypted instance pairs. The object keeps no state of its own, so any state lives in what
 * TriggerRegistry returns.
 */
package app.trigger

import android.content.Context
import annotation.PublicApi
import app.sdk.Event
import app.sdk.SdkInstance
import app.sync.CampaignData
import app.sync.CampaignModule
import app.sync.EvaluationTriggerPoint
import app.sync.SyncHandler
import constants.DbAdapter
import inapp.trigger.data.TriggerPathMigrator
import org.json.JSONObject

internal object AlteDor2 {

    fun addEvaluationListener(
        sdkInstance: SdkInstance,
        module: CampaignModule,
        campaignEvaluationListener: SyncHandler
    ) {
        // Links the module to the listener inside the instance's cache manager, so its evaluation
        // results can reach that SyncHandler.
        TriggerRegistry.getModuleCacheManager(sdkInstance)
            .addModuleForCampaignEvaluation(module, campaignEvaluationListener)
    }

    fun initEvaluator(context: Context, sdkInstance: SdkInstance, module: CampaignModule) {
        // Signals that the SDK finished initialising to the module's trigger handler.
        TriggerRegistry.getTriggerHandler(context, sdkInstance, module).onSdkInitialised()
    }

    fun evaluateCampaign(
        context: Context,
        sdkInstance: SdkInstance,
        campaignId: String,
        moduleName: String,
        evaluationTriggerPoint: EvaluationTriggerPoint
    ) {
        // valueOf is case-sensitive and throws IllegalArgumentException when moduleName matches no
        // CampaignModule constant, so the handler is never reached then.
        val campaignModule = CampaignModule.valueOf(moduleName)
        TriggerRegistry.getTriggerHandler(context, sdkInstance, campaignModule)
            .evaluateCampaign(campaignId, evaluationTriggerPoint)
    }

    /**
     * The payload is read from the instance's repository by campaign id and module, and a null
     * result is passed straight back to the caller.
     */
    fun getCampaignPayload(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule,
        campaignId: String
    ): JSONObject? = TriggerRegistry.getRepository(context, sdkInstance)
        .getCampaignPayload(campaignId, module)

    @PublicApi
    fun migrateData(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        // A new migrator is created for each call and migrate() is invoked at once with all four
        // instance and adapter arguments.
        TriggerPathMigrator(
            context = context,
            unencryptedSdkInstance = unencryptedSdkInstance,
            encryptedSdkInstance = encryptedSdkInstance,
            unencryptedDbAdapter = unencryptedDbAdapter,
            encryptedDbAdapter = encryptedDbAdapter
        ).migrate()
    }

    fun onEvent(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule,
        event: Event
    ) {
        // Each incoming event goes to the module's handler for immediate event evaluation.
        TriggerRegistry.getTriggerHandler(context, sdkInstance, module)
            .performEventEvaluation(event)
    }

    fun flushEvents(context: Context, sdkInstance: SdkInstance, module: CampaignModule) {
        // Asks the handler to process events and campaigns it has queued but not yet evaluated.
        TriggerRegistry.getTriggerHandler(context, sdkInstance, module)
            .evaluatePendingEventsAndCampaigns()
    }

    fun updateCampaigns(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule,
        campaignsData: List<CampaignData>
    ) {
        // The full campaign list is handed over so the handler can build campaign paths from it.
        TriggerRegistry.getTriggerHandler(context, sdkInstance, module)
            .createCampaignPaths(campaignsData)
    }
}
