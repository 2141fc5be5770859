package api;

import app.sdk.ApiTask;

import app.registration.RegisterUserRequest;
import app.registration.UnRegisterUserRequest;
import app.registration.UserRegistrationResponse;

import auth.AuthRequest;

import config.ConfigRequest;

import logger.LogPayloadRequest;

import network.AuthorityRequest;
import network.DeleteUserResponse;
import network.DeviceAuthorizationResponse;
import network.PayloadRequest;
import network.ReportAddResponse;

import network.data.EnrolRequest;
import network.data.VerifyRequest;

import Mj.l_2;

import java.util.List;

/**
 * Every method takes one request argument; four return only a boolean instead of a response
 * object.
 */
public interface ServiceClient {

    @l_2
    UserRegistrationResponse sendRequest(@l_2 RegisterUserRequest payload);

    @l_2
    DeviceAuthorizationResponse authenticate(@l_2 AuthRequest payload);

    /**
     * Returns an ApiTask rather than a parsed response, unlike the other calls.
     */
    @l_2
    ApiTask loadConfig(@l_2 ConfigRequest payload);

    @l_2
    List<String> listSources(@l_2 AuthorityRequest payload);

    boolean isEnrolled(@l_2 EnrolRequest payload);

    @l_2
    ReportAddResponse verifyDevice(@l_2 VerifyRequest payload);

    boolean isValid(@l_2 LogPayloadRequest payload);

    @l_2
    UserRegistrationResponse convertResponse(@l_2 UnRegisterUserRequest payload);

    /**
     * Takes a raw string rather than a request object.
     */
    boolean isSupported(@l_2 String payload);

    @l_2
    DeleteUserResponse fetchDeviceInfo(@l_2 PayloadRequest payload);
}
