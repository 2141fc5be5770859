/*
 * Declares the Retrofit endpoints of the engagement SDK's server; each returns a Call that the
 * caller must execute or enqueue, and the raw body is left for the caller to parse. The paths have
 * no leading slash, so they resolve under the base URL's own path, which is why ElementSelector
 * makes that URL end in "/". Bodies are plain strings sent through the scalars converter.
 */
package plotline.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The engagement SDK's server calls. Each takes the headers from PlotlineApi.buildHeaders and a
 * JSON text body.
 */
public interface ApiService {
    @POST("v1/init")
    Call<ResponseBody> init(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/registerPushToken")
    Call<ResponseBody> registerPushToken(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/trackPushNotification")
    Call<ResponseBody> trackPushNotification(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/updateNotificationPermission")
    Call<ResponseBody> updateNotificationPermission(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/postFlowEvent")
    Call<ResponseBody> postFlowEvent(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/triggerJourneys")
    Call<ResponseBody> triggerJourneys(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/sendEvents")
    Call<ResponseBody> sendEvents(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/sendCustomEvent")
    Call<ResponseBody> sendCustomEvent(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/sendUserAttributes")
    Call<ResponseBody> sendUserAttributes(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/submitStudyAnswer")
    Call<ResponseBody> submitStudyAnswer(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/updateFeatureFlags")
    Call<ResponseBody> updateFeatureFlags(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("v1/registerPage")
    Call<ResponseBody> registerPage(@HeaderMap Map<String, String> headers, @Body String body);

    /**
     * The user id goes in the query string, apart from the JSON body.
     */
    @POST("v1/requestUploadUrl")
    Call<ResponseBody> requestUploadUrl(@HeaderMap Map<String, String> headers, @Query("userId") String userId, @Body String body);

    @POST("v1/removePageCaptureUser")
    Call<ResponseBody> removePageCaptureUser(@HeaderMap Map<String, String> headers, @Body String body);

    @PUT
    Call<ResponseBody> uploadFile(@Url String url, @Body RequestBody file);
}
