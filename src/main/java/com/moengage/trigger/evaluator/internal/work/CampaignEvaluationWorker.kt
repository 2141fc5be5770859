package com.moengage.trigger.evaluator.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.sync.EvaluationTriggerPoint
import app.trigger.AlteDor2
import core.device.SdkInstanceRegistry

/**
 * Runs when the wait period of a campaign whose secondary event must not happen has passed, and
 * evaluates the campaign's path.
 */
internal class CampaignEvaluationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val campaignId = inputData.getString("campaign_id") ?: return Result.failure()
        val module = inputData.getString("campaign_module") ?: return Result.failure()
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(inputData.getString("moe_app_id") ?: "")
            ?: return Result.failure()
        AlteDor2.evaluateCampaign(applicationContext, sdkInstance, campaignId, module, EvaluationTriggerPoint.SCHEDULED_JOB)
        return Result.success()
    }
}
