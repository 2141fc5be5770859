/*
 * Sends the device and user calls for one SDK instance. Each call builds its request from the
 * instance's config request, a fresh random UUID as the request id, the device meta and the query
 * params, hands it to the instance's API repository, and returns whether the server answered with
 * success. Register and unregister also carry a JWT when the instance enables it. After a success,
 * register, unregister and delete tell the instance's state notifier, and delete first clears the
 * user's stored, card and in-app data.
 */
package core.device

import app.cards.internal.CardRegistry
import app.inapp3.InAppManager
import android.content.Context
import app.device.DeviceUtils
import app.device.NetworkRequestUtils
import app.device.TimeUtils
import app.device.manufacturer
import app.device.model
import app.device.product
import app.device.release
import app.device.sdkInt
import app.registration.RegisterUserRequest
import app.registration.UnRegisterUserPayload
import app.registration.UnRegisterUserRequest
import app.sdk.SdkInstance
import network.DeleteUserPayload
import network.PayloadRequest
import network.data.DeviceMeta
import network.data.DeviceTrackingPreference
import network.data.EnrolRequest
import network.data.RegisterUserPayload
import org.json.JSONObject
import app.json.fromJson
import java.util.UUID

/**
 * The server calls about the device and its user: adding the device, enrolling and taking out
 * the user's device, and deleting the user.
 */
internal object RegistrationCalls {

    /**
     * Sends the device's details; true when the server took them.
     */
    fun addDevice(context: Context, sdkInstance: SdkInstance): Boolean {
        // Device fields read from the platform's build info, sent as the extra device part of the
        // payload.
        val device = JSONObject()
            .put("OS_VERSION", release)
            .put("OS_API_LEVEL", sdkInt)
            .put("MODEL", model)
            .put("PRODUCT", product)
            .put("MANUFACTURER", manufacturer)
        // The result is whatever isEnrolled reports for the request, and no state notifier is told
        // here, unlike the other calls.
        return AnalyticsController.getApiRepository(context, sdkInstance).isEnrolled(
            EnrolRequest(
                NetworkRequestUtils.getConfigRequest(context, sdkInstance),
                UUID.randomUUID().toString(),
                RegisterUserPayload(deviceMeta(context, sdkInstance), queryParams(context, sdkInstance), device.fromJson())
            )
        )
    }

    fun registerUser(context: Context, sdkInstance: SdkInstance): Boolean {
        val response = AnalyticsController.getApiRepository(context, sdkInstance).sendRequest(
            RegisterUserRequest(
                NetworkRequestUtils.getConfigRequest(context, sdkInstance),
                UUID.randomUUID().toString(),
                RegisterUserPayload(deviceMeta(context, sdkInstance), queryParams(context, sdkInstance)),
                jwtToken(context, sdkInstance)
            )
        )
        // Listeners hear of the registration only when the server accepted it; a failed response
        // just returns false.
        if (response.isSuccess) AnalyticsController.getStateNotifier(sdkInstance).notifyUserRegistered()
        return response.isSuccess
    }

    fun unregisterUser(context: Context, sdkInstance: SdkInstance): Boolean {
        val response = AnalyticsController.getApiRepository(context, sdkInstance).convertResponse(
            UnRegisterUserRequest(
                NetworkRequestUtils.getConfigRequest(context, sdkInstance),
                UUID.randomUUID().toString(),
                UnRegisterUserPayload(deviceMeta(context, sdkInstance), queryParams(context, sdkInstance)),
                jwtToken(context, sdkInstance)
            )
        )
        // Same rule as registerUser: the notifier is told only after a successful unregister.
        if (response.isSuccess) AnalyticsController.getStateNotifier(sdkInstance).notifyUserUnRegistered()
        return response.isSuccess
    }

    /**
     * Asks the server to delete the user (by unique id); on success the user's data is forgotten
     * here too.
     */
    fun deleteUser(context: Context, sdkInstance: SdkInstance): Boolean {
        val repository = AnalyticsController.getStorageController(context, sdkInstance)
        // Without a stored unique id there is nothing to name in the delete request, so false is
        // returned and no request is sent.
        val uniqueId = repository.getUserUniqueId() ?: return false
        // The payload names the user by the stored unique id, with "uid" as its tag.
        val response = AnalyticsController.getApiRepository(context, sdkInstance).fetchDeviceInfo(
            PayloadRequest(
                NetworkRequestUtils.getConfigRequest(context, sdkInstance),
                DeleteUserPayload(uniqueId, queryParams(context, sdkInstance), "uid"),
                UUID.randomUUID().toString()
            )
        )
        // Local data is cleared only after the server confirmed the delete, so a failed call
        // leaves the user intact on the device. The notifier is told last, after every store is
        // cleared.
        if (response.isSuccess) {
            repository.clearUserData()
            CardRegistry.getCardHandler(sdkInstance).clearData(context)
            InAppManager.clearData(context, sdkInstance)
            AnalyticsController.getStateNotifier(sdkInstance).notifyUserDeleted()
        }
        return response.isSuccess
    }

    /**
     * Each call gets a new batch id and the current time string. The tracking flag is the inverse
     * of the stored user data setting, so it is true when that setting is off.
     */
    private fun deviceMeta(context: Context, sdkInstance: SdkInstance) = DeviceMeta(
        DeviceUtils.generateBatchId(),
        TimeUtils.getCurrentTimeString(),
        DeviceTrackingPreference(!AnalyticsController.getStorageController(context, sdkInstance).userDataSettings.isEnabled),
        AnalyticsController.getMetaRegistry(sdkInstance).getMetas().toList()
    )

    private fun queryParams(context: Context, sdkInstance: SdkInstance) =
        NetworkRequestUtils.getQueryParamsMap(context, sdkInstance).build()

    private fun jwtToken(context: Context, sdkInstance: SdkInstance): String =
        if (sdkInstance.config.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled) {
            // Uses the cached token, or authenticates when there is none. If both give null, or
            // JWT is off, the request carries an empty string.
            AnalyticsController.getAuthorizationHandler(context, sdkInstance).let { it.getToken() ?: it.authenticate() } ?: ""
        } else {
            ""
        }
}
