/*
 * Implements ServiceClient by forwarding each operation to exactly one ApiManager call and turning
 * the resulting NetworkResponse into a typed result through a shared RequestMapper. ApiManager
 * returns NetworkFailure(-100, "") instead of throwing, so failures reach the mapper as ordinary
 * values. isValid is the one override that skips the mapper and reduces the response to whether it
 * is a NetworkSuccess.
 */
package api

import api.mapper.RequestMapper
import registration.RegistrationType
import app.registration.RegisterUserRequest
import app.registration.UnRegisterUserRequest
import app.registration.UserRegistrationResponse
import app.sdk.ApiTask
import config.PayloadRequest as ConfigApiRequest
import logger.LogPayloadRequest
import network.NetworkSuccess
import network.auth.AuthRequest
import network.data.EnrolRequest
import network.data.VerifyRequest
import network.AuthorityRequest
import network.DeleteUserResponse
import network.DeviceAuthorizationResponse
import network.PayloadRequest
import network.ReportAddResponse

internal class ApiRepository(private val apiManager: ApiManager) : ServiceClient {

    /**
     * Created once per repository and used by every override except isValid.
     */
    private val requestMapper = RequestMapper()

    /**
     * This override sends the unregister call and maps it with RegistrationType.UNREGISTER;
     * sendRequest uses the same mapper method with REGISTER.
     */
    override fun convertResponse(unRegisterUserRequest: UnRegisterUserRequest): UserRegistrationResponse {
        val response = apiManager.unregisterUser2(unRegisterUserRequest)
        return requestMapper.mapRegistrationResponse(response, RegistrationType.UNREGISTER)
    }

    override fun sendRequest(registerUserRequest: RegisterUserRequest): UserRegistrationResponse {
        val response = apiManager.registerUser2(registerUserRequest)
        return requestMapper.mapRegistrationResponse(response, RegistrationType.REGISTER)
    }

    override fun loadConfig(configApiRequest: ConfigApiRequest): ApiTask {
        val response = apiManager.configApi2(configApiRequest)
        return requestMapper.mapConfigResponse(response)
    }

    /**
     * Returns the list the mapper extracts from the response fetched from the fixed host used by
     * fetchAuthorities2.
     */
    override fun listSources(authorityRequest: AuthorityRequest): List<String> {
        val response = apiManager.fetchAuthorities2(authorityRequest)
        return requestMapper.mapAuthoritiesResponse(response)
    }

    override fun isEnrolled(deviceAddRequest: EnrolRequest): Boolean {
        val response = apiManager.deviceAdd2(deviceAddRequest)
        return requestMapper.mapDeviceAddResponse(response)
    }

    override fun verifyDevice(reportAddRequest: VerifyRequest): ReportAddResponse {
        val response = apiManager.reportAdd2(reportAddRequest)
        return requestMapper.mapReportAddResponse(response)
    }

    override fun fetchDeviceInfo(deleteUserRequest: PayloadRequest): DeleteUserResponse {
        val response = apiManager.deleteUser2(deleteUserRequest)
        return requestMapper.mapDeleteUserResponse(response)
    }

    /**
     * Any NetworkFailure, including the -100 value produced when ApiManager catches an exception,
     * yields false.
     */
    override fun isValid(logRequest: LogPayloadRequest): Boolean {
        return apiManager.sendLog(logRequest) is NetworkSuccess
    }

    override fun authenticate(payload: AuthRequest): DeviceAuthorizationResponse {
        val response = apiManager.authenticate(payload)
        return requestMapper.mapAuthorizeResponse(response)
    }

    override fun isSupported(token: String): Boolean {
        val response = apiManager.verifyToken(token)
        return requestMapper.mapVerifyResponse(response)
    }
}
