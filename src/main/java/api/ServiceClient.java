/*
 * Declares ten request operations as an interface, leaving the transport to implementations. Each
 * one takes a single non-null payload and returns a non-null response object, a list of strings,
 * an ApiTask, or a primitive boolean.
 */
package api;

import app.sdk.ApiTask;

import app.registration.RegisterUserRequest;
import app.registration.UnRegisterUserRequest;
import app.registration.UserRegistrationResponse;

import network.auth.AuthRequest;

import network.PayloadRequest;

import logger.LogPayloadRequest;

import network.AuthorityRequest;
import network.DeleteUserResponse;
import network.DeviceAuthorizationResponse;
import network.ReportAddResponse;

import network.data.EnrolRequest;
import network.data.VerifyRequest;

import androidx.annotation.NonNull;

import java.util.List;

public interface ServiceClient {

    @NonNull
    UserRegistrationResponse sendRequest(@NonNull RegisterUserRequest payload);

    @NonNull
    DeviceAuthorizationResponse authenticate(@NonNull AuthRequest payload);

    /**
     * The full name config.PayloadRequest is needed because the simple name PayloadRequest already
     * refers to the imported network.PayloadRequest, which fetchDeviceInfo takes.
     */
    @NonNull
    ApiTask loadConfig(@NonNull config.PayloadRequest payload);

    @NonNull
    List<String> listSources(@NonNull AuthorityRequest payload);

    boolean isEnrolled(@NonNull EnrolRequest payload);

    @NonNull
    ReportAddResponse verifyDevice(@NonNull VerifyRequest payload);

    boolean isValid(@NonNull LogPayloadRequest payload);

    @NonNull
    UserRegistrationResponse convertResponse(@NonNull UnRegisterUserRequest payload);

    /**
     * This is the only operation whose payload is a plain String instead of a request object.
     */
    boolean isSupported(@NonNull String payload);

    @NonNull
    DeleteUserResponse fetchDeviceInfo(@NonNull PayloadRequest payload);
}
