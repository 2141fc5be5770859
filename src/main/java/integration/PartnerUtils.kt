/*
 * Sets up partner integration for one SDK instance. initializePartner prepares the storage
 * controller and records the app id when the SDK is enabled; it logs any throwable instead of
 * rethrowing it. setPartnerUserAttribute saves a non-blank partner id to user storage and sends it
 * as a user attribute named after the configured partner type.
 */
package integration

import android.app.Application
import android.content.Context
import analytics.AnalyticsHelper
import app.device.getUserStorage
import app.device.isEnabled
import app.log.Logger
import app.sdk.SdkInstance
import core.device.AnalyticsController
import integration.IntegrationType

internal object PartnerUtils {

    private val TAG = "Core_PartnerUtils"

    private fun initializeLog() = "$TAG initialize() : "

    /**
     * The storage controller is fetched separately for each step; initialize must run before
     * storeAppId.
     */
    fun initializePartner(application: Application, sdkInstance: SdkInstance) {
        try {

            // Initialize the local repository
            AnalyticsController.getStorageController(application, sdkInstance).initialize(application)
            // Store App Id only if the SDK is enabled
            if (sdkInstance.isEnabled()) {
                // The value stored is instanceMeta.instanceId, written through the application
                // context.
                AnalyticsController.getStorageController(application, sdkInstance)
                    .storeAppId(application.applicationContext, sdkInstance.instanceMeta.instanceId)
            }
        } catch (throwable: Throwable) {
            // The error is logged at level 1 with the throwable, so callers never see the failure.
            Logger.printLog(1, throwable) { initializeLog() }
        }
    }

    /**
     * Does nothing when no integration partner is configured, or when partnerId is null or blank,
     * such as "  ".
     */
    @Throws(UnsupportedOperationException::class)
    fun setPartnerUserAttribute(
        context: Context,
        sdkInstance: SdkInstance,
        partnerId: String?
    ) {
        sdkInstance.config.integrationPartner?.let { partner ->
            if(partnerId != null && partnerId.isNotBlank()) {
                getUserStorage(sdkInstance, context).setPartner(partner, partnerId)
                AnalyticsHelper.setUserAttribute(
                    context,
                    when (partner) {
                        IntegrationType.SEGMENT -> "USER_ATTRIBUTE_SEGMENT_ID"
                        IntegrationType.M_PARTICLE -> "USER_ATTRIBUTE_MPARTICLE_ID"
                    },
                    partnerId
                )
            }
        }
    }
}
