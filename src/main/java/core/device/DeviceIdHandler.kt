/*
 * Looks up the stored unique device ID for one SDK instance and gives it to a caller's listener on
 * the main thread, together with account metadata. getDeviceId stores the listener first. It
 * submits a critical background job only if the instance has finished initialising; otherwise it
 * just logs. The job reads the ID from the storage controller and posts the callback to the main
 * thread. refreshDeviceId reruns the same job with the last stored listener.
 */
package core.device

import android.content.Context
import app.async.Job
import app.device.DeviceUtils
import app.exception.SdkInstanceException
import app.listener.OnDeviceIdAvailableListener
import app.log.Logger
import registration.UserInformation
import app.sdk.SdkInstance

internal class DeviceIdHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_MoEngageDeviceIdHandler"

    /**
     * Holds only the latest listener, because each getDeviceId call replaces it; a queued job
     * notifies whichever listener is stored when it runs.
     */
    private lateinit var onDeviceIdAvailableListener: OnDeviceIdAvailableListener

    @Throws(SdkInstanceException::class)
    fun getDeviceId(onDeviceIdAvailableListener: OnDeviceIdAvailableListener) {
        Logger.print { "$tag ${logGetDeviceIdStart()}" }
        val instanceState = AnalyticsController.getInitState(sdkInstance)
        // The listener is stored before the init check, so it is kept even when the instance is
        // not ready and a later refreshDeviceId can reach it.
        this.onDeviceIdAvailableListener = onDeviceIdAvailableListener
        if (instanceState.state.isInitialised()) {
            scheduleDeviceIdFetch()
        } else {
            Logger.print { "$tag ${logDeviceIdInstanceNotReady(sdkInstance.instanceMeta.instanceId)}" }
        }
        Logger.print { "$tag ${logDeviceIdCompleted()}" }
    }

    private fun scheduleDeviceIdFetch() {
        sdkInstance.logger.log { "$tag ${logDeviceIdRequest()}" }
        try {
            // Submission failures are caught and logged, so callers of getDeviceId or
            // refreshDeviceId see no scheduling exception.
            sdkInstance.taskManager.submit(Job("TAG_GET_DEVICE_ID", critical = true) { fetchDeviceIdInBackground() })
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag ${currentUserIdErrorLogPrefix()}" }
        }
    }

    private fun fetchDeviceIdInBackground() {
        try {
            // If refreshDeviceId runs before any getDeviceId, no listener is set; this check makes
            // the job return quietly instead of throwing on the lateinit field.
            if (::onDeviceIdAvailableListener.isInitialized) {
                val deviceId = AnalyticsController.getStorageController(context, sdkInstance).uniqueId
                // The ID is read on the job's thread, but the listener is always invoked on the
                // main thread.
                DeviceUtils.runOnMainThread { notifyDeviceIdAvailable(deviceId) }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag ${currentUserIdErrorLogPrefix()}" }
        }
    }

    private fun notifyDeviceIdAvailable(deviceId: String) {
        onDeviceIdAvailableListener.onDeviceIdAvailable(UserInformation(DeviceUtils.getAccountMeta(sdkInstance), deviceId))
    }

    /**
     * Unlike getDeviceId, this skips the initialisation check and schedules the fetch directly.
     */
    fun refreshDeviceId() {
        scheduleDeviceIdFetch()
    }

    companion object {
        private fun logGetDeviceIdStart() = "getDeviceId(): will get device Id"

        private fun logDeviceIdInstanceNotReady(appId: String) =
            "getDeviceId(): SDK instance for appId: $appId is not completed yet. Will try to fetch the device id after the instance" + " initialisation is complete."

        private fun logDeviceIdCompleted() = "getDeviceId(): completed"

        private fun logDeviceIdRequest() = "getDeviceId(): will get the device id."

        private fun currentUserIdErrorLogPrefix() = "getCurrentUserId(): "
    }
}
