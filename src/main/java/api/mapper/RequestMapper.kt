/*
 * Turns each server call's NetworkResponse into the result type its caller expects. Success means
 * the response is a NetworkSuccess. The private code helper gives 200 for that case and the
 * failure's own code otherwise, and body takes the text of either kind. Bodies are parsed with
 * org.json, so a malformed body throws JSONException out to the caller.
 */
package api.mapper

import app.registration.UserRegistrationResponse
import app.sdk.ApiTask
import app.sdk.Failure
import app.sdk.Success
import config.ConfigApiResponseData
import network.DeleteUserResponse
import network.DeviceAuthorizationResponse
import network.NetworkFailure
import network.NetworkResponse
import network.NetworkSuccess
import network.ReportAddResponse
import org.json.JSONObject
import registration.RegistrationType

/**
 * Reads the answers of the SDK's server calls.
 */
internal class RequestMapper {

    /**
     * Example: a NetworkFailure with code 409 gives success false, code 409 and the same
     * registration type back.
     */
    fun mapRegistrationResponse(response: NetworkResponse, type: RegistrationType) =
        UserRegistrationResponse(response is NetworkSuccess, code(response), type)

    fun mapConfigResponse(response: NetworkResponse): ApiTask =
        if (response is NetworkSuccess) Success(ConfigApiResponseData(response.body)) else Failure<ConfigApiResponseData>()

    /**
     * The hosts in {"authorities": [..]}; none when the call failed.
     */
    fun mapAuthoritiesResponse(response: NetworkResponse): List<String> {
        if (response !is NetworkSuccess) return emptyList()
        // A missing or non-array "authorities" value gives an empty list rather than an error.
        val array = JSONObject(response.body).optJSONArray("authorities") ?: return emptyList()
        return (0 until array.length()).map { array.getString(it) }
    }

    fun mapDeviceAddResponse(response: NetworkResponse): Boolean = response is NetworkSuccess

    /**
     * Only a failure's body is kept as error text; a success gives an empty string.
     */
    fun mapReportAddResponse(response: NetworkResponse) =
        ReportAddResponse(response is NetworkSuccess, code(response), (response as? NetworkFailure)?.body ?: "")

    fun mapDeleteUserResponse(response: NetworkResponse) =
        DeleteUserResponse(response is NetworkSuccess, body(response), code(response))

    /**
     * The token in {"token": ...} of a successful answer.
     */
    fun mapAuthorizeResponse(response: NetworkResponse) =
        DeviceAuthorizationResponse(
            response is NetworkSuccess,
            (response as? NetworkSuccess)?.let { JSONObject(it.body).optString("token").ifBlank { null } },
            code(response)
        )

    fun mapVerifyResponse(response: NetworkResponse): Boolean = response is NetworkSuccess

    /**
     * A success always reports 200 here.
     */
    private fun code(response: NetworkResponse) = if (response is NetworkFailure) response.code else 200

    /**
     * The when has no else branch, so a new NetworkResponse subtype will not compile here until it
     * is handled.
     */
    private fun body(response: NetworkResponse) = when (response) {
        is NetworkSuccess -> response.body
        is NetworkFailure -> response.body
    }
}
