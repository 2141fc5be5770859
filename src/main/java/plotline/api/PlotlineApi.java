/*
 * Sends the SDK's data to its backend and feeds some replies back into SDK state. Each public
 * method builds a JSON body, takes shared headers from buildHeaders, and enqueues an asynchronous
 * Retrofit call, so results arrive later in callbacks, not as return values. The init reply is
 * handed to an InitDataTask posted on EventBus. Replies to flow events carry a "nextFlow" that is
 * added to the state store. The push methods first reload preferences and need a stored endpoint,
 * and several methods also record a local analytics event through ViewUtils.trackEvent after the
 * network call is queued.
 */
package plotline.api;

import app.engagement.CampaignConfig2;
import app.engagement.FlowCampaign;

import app.engagement2.Attribute;
import app.engagement2.InitData;
import app.engagement2.InitDataTask;
import app.engagement2.SdkPrefs;

import app.plotline.view.DebugLog;
import util.ViewUtils;

import app.screenshot.EventBus;
import app.screenshot.ScreenshotFileTask;
import app.screenshot.TriggerTask;

import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;

import display.ScreenMetrics;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so every method reads the PlotlineSdk singleton and SdkPrefs again on each call
 * instead of caching anything here.
 */
public class PlotlineApi {

  /**
   * Collects the headers sent with every request, mostly from the PlotlineSdk singleton. The
   * context is used only as a fallback to read the app key and app version from SdkPrefs when the
   * in-memory values are empty. In this class only the two push methods pass a context; every
   * other caller passes null, so for them an empty in-memory key is sent as an empty "api-key".
   */
  public static Map<String, String> buildHeaders(Context context) {
    Map<String, String> headers = new HashMap<>();

    PlotlineSdk plotline = PlotlineSdk.getInstance();
    String apiKey = plotline.getAppKey();
    // With a null context the fallback is skipped, and the possibly empty in-memory key is what
    // gets sent.
    if (apiKey.isEmpty() && context != null) {
      apiKey = SdkPrefs.getString2(context, "apiKey", "");
    }
    headers.put("api-key", apiKey);

    String refId = plotline.getPreferenceStore().getUserIdOrDeviceId();
    // "ref-id" is left out entirely when there is neither a user id nor a device id, while
    // "device-id" below is always added, even when empty.
    if (!refId.isEmpty()) {
      headers.put("ref-id", refId);
    }

    String userId = plotline.getPreferenceStore().getDeviceId();
    headers.put("device-id", userId);

    try {
      // Despite the variable name, this is the default time zone's ID, such as "Europe/Berlin",
      // not an ISO timestamp. If it throws, the catch just leaves the "timezone" header out.
      String nowAsISO = TimeZone.getDefault().getID();
      headers.put("timezone", nowAsISO);
    } catch (Exception ignored) {
    }

    String locale = PlotlineSdk.getInstance().getLocale();
    headers.put("locale", locale);

    headers.put("sdk", plotline.getDeviceInfo().getSdkVersion());
    headers.put("platform", plotline.getDeviceInfo().getPlatform());

    String appVersion = plotline.getDeviceInfo().getAppVersion();
    // Same fallback as for the api key: an empty in-memory app version is replaced by the stored
    // "appVersion" only when a context was given.
    if (appVersion.isEmpty() && context != null) {
      appVersion = SdkPrefs.getString2(context, "appVersion", "");
    }
    headers.put("app-version", appVersion);
    headers.put("test-user", plotline.getLocale2());

    // The header map holds only strings, so the numeric and boolean screen values are converted
    // with String.valueOf, for example 411 becomes "411" and true becomes "true".
    headers.put("screen-height-dp", String.valueOf(ScreenMetrics.getScreenHeightDp()));
    headers.put("screen-width-dp", String.valueOf(ScreenMetrics.getScreenWidthDp()));
    headers.put("screen-orientation", ViewUtils.getOrientationName());
    headers.put("is-tablet", String.valueOf(ViewUtils.isTabletScreen()));
    headers.put("screen-density", String.valueOf(ViewUtils.getDisplayDensity()));

    return headers;
  }

  /**
   * Posts an empty JSON object, which serializes as "{}", to the remove-page-capture-user
   * endpoint. Nothing is done with a successful reply; only error bodies and transport failures
   * are logged.
   */
  public static void removePageCaptureUser() {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    JSONObject jsonData = new JSONObject();
    final Call<ResponseBody> call = service.removePageCaptureUser(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // In Retrofit, body() is null for a non-2xx response, and the server's error text is
          // then found in errorBody().
          if (response.body() == null) {
            if (response.errorBody() != null) {
              logError("Remove Page Capture User API", response.errorBody().string());
            }
          }
        } catch (Exception e) {
          logError("Remove Page Capture User API", e.toString());
          DebugLog.logException(e);
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (t != null) {
          logError("Remove Page Capture User API", t.toString());
        }
      }
    });
  }

  /**
   * Starts the SDK session with the server. If InitDataTask has cached data from an earlier init,
   * that text goes into the body as "oldResponseBody"; otherwise the body is "{}". A parsed reply
   * is not handled here but posted on EventBus as an InitDataTask, together with the old data and
   * the caller's callback.
   */
  public static void init(final UploadCallback callback) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    final InitData initData = InitDataTask.loadInitData();
    String oldResponseBody = null;
    if (initData != null) {
      oldResponseBody = initData.data;
    }
    if (oldResponseBody != null) {
      try { jsonData.put("oldResponseBody", oldResponseBody); } catch (JSONException e) { DebugLog.logException(e); }
    }
    // A final copy is needed so the anonymous callback below can capture the cached response. It
    // is null when nothing was cached.
    final String requestData = oldResponseBody;
    final Call<ResponseBody> call = service.init(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          if (response.body() == null) {
            if (response.errorBody() != null) {
              String errorString = response.errorBody().string();
              logError("Init API", errorString);
              // On an error reply, session listeners get the raw error body text. The callback
              // passed to init is not called on this path.
              ViewUtils.notifySessionListeners(errorString);
            }
          } else {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            // The InitDataTask gets both the old cached text and the new reply, so it can work
            // with either.
            EventBus.post(new InitDataTask(requestData, jsonObject, callback));
          }
        } catch (IOException | JSONException e) {
          // An unreadable body or invalid JSON is only logged, so neither the session listeners
          // nor the callback hear about it.
          logError("Init API", e.toString());
          DebugLog.logException(e);
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (t != null) {
          logError("Init API", t.toString());
          ViewUtils.notifySessionListeners(t.toString());
        }
      }
    });
  }

  /**
   * Registers a push token for "huawei" or "fcm". It first reloads the preference store from the
   * context and points the SDK at the stored endpoint. It returns early with no request when no
   * endpoint is stored, or when this token was already registered for the same user.
   */
  public static void registerPushToken(final Context context, final String token, final String platform) {
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    plotline.getPreferenceStore().load(context);
    String apiEndPoint = SdkPrefs.getString2(context, "endpoint", "");
    String savedToken = "";
    // The key has the platform appended, so each platform tracks its own last user, for example
    // "lastKnownUserIdfcm".
    String lastKnownUserId = SdkPrefs.getString2(context, "lastKnownUserId" + platform, "");

    if (!apiEndPoint.isEmpty()) {
      // The stored endpoint is set as the base URL before any request is built, so this call goes
      // to the saved server.
      PlotlineSdk.getInstance().setApiBaseUrl(apiEndPoint);
    } else {
      return;
    }

    switch (platform) {
      case "huawei":
        savedToken = SdkPrefs.getString2(context, "huaweiToken", "");
        break;
      case "fcm":
        savedToken = SdkPrefs.getString2(context, "fcmToken", "");
        break;
      // For any other platform, savedToken stays empty, so the skip check below can only match an
      // empty token.
      default:
    }

    // Both the token and the user must be unchanged to skip. For example, the same FCM token after
    // a user switch fails isCurrentUser and is sent again.
    if (savedToken.equals(token) && plotline.getPreferenceStore().isCurrentUser(lastKnownUserId)) {
      return;
    }
    JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("token", token);
      jsonData.put("platform", platform);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    final Call<ResponseBody> call = service.registerPushToken(buildHeaders(context), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The token and user are saved only after a successful reply. Any failure leaves the old
        // values, so the next call with this token tries again.
        if (response.isSuccessful()) {
          switch (platform) {
            case "huawei":
              SdkPrefs.putString2(context, "huaweiToken", token);
              break;
            case "fcm":
              SdkPrefs.putString2(context, "fcmToken", token);
              break;
            default:
          }

          JSONObject properties = new JSONObject();
          try {
            properties.put("platform", platform);
            properties.put("token", token);
          } catch (JSONException ignored) {
          }
          // A local analytics event records the registration with the platform and token as
          // properties.
          CampaignTrigger.trackEventWithProperties("Default: Push Token Registered", properties);
          // Stores the current user id, not getUserIdOrDeviceId, as the last user for this
          // platform. The next call compares against it.
          SdkPrefs.putString2(context, "lastKnownUserId" + platform, plotline.getPreferenceStore().getUserId());
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  /**
   * Reports a push notification shown or acted on, both to the server and as a local analytics
   * event. It does nothing unless both an endpoint and an app version are stored in SdkPrefs,
   * which buildHeaders also falls back on for the context it is given.
   */
  public static void trackPushNotification(Context context, final String notificationId, final String campaignId, final String actionType) {
    PlotlineSdk.getInstance().getPreferenceStore().load(context);
    String apiEndPoint = SdkPrefs.getString2(context, "endpoint", "");
    String appVersion = SdkPrefs.getString2(context, "appVersion", "");

    if (!apiEndPoint.isEmpty() && !appVersion.isEmpty()) {
      PlotlineSdk.getInstance().setApiBaseUrl(apiEndPoint);
    } else {
      return;
    }
    JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("campaignId", campaignId);
      jsonData.put("notificationId", notificationId);
      jsonData.put("actionType", actionType);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    final Call<ResponseBody> call = service.trackPushNotification(buildHeaders(context), jsonData.toString());
    // The server call is fire-and-forget: both callbacks are empty, so its outcome affects
    // nothing.
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });

    try {
      String name = "Plotline Push Notification Shown";
      // Only the exact value "show" produces the "Shown" event, without actionType. Any other
      // value, such as "dismiss", is reported as "Clicked" and carries the actionType.
      if (actionType.equals("show")) {
        JSONObject activityProperties = new JSONObject();
        activityProperties.put("campaignId", campaignId);
        activityProperties.put("notificationId", notificationId);
        ViewUtils.trackEvent(name, activityProperties, null);
      } else {
        name = "Plotline Push Notification Clicked";
        JSONObject activityProperties = new JSONObject();
        activityProperties.put("campaignId", campaignId);
        activityProperties.put("notificationId", notificationId);
        activityProperties.put("actionType", actionType);
        ViewUtils.trackEvent(name, activityProperties, null);
      }
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }

  /**
   * Sends whether notifications are allowed through the upload client, not the api client used by
   * most other methods. The reply is ignored.
   */
  public static void updateNotificationPermission(Boolean isAllowed) {
    ApiService service = ElementSelector.getUploadClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("granted", isAllowed);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }

    final Call<ResponseBody> call = service.updateNotificationPermission(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  /**
   * Reports that a flow's user was put in the control group. It posts a "show" flow event whose
   * stepId is the flowId itself, with an empty action and isCompleted false. Any nextFlow in the
   * reply is added to the state store, and a local "Plotline Control Group Assigned" event is
   * recorded.
   */
  public static void trackControlGroup(String flowId) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("flowId", flowId);
      jsonData.put("stepId", flowId);
      jsonData.put("actionType", "show");
      jsonData.put("action", "");
      jsonData.put("isCompleted", false);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.postFlowEvent(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          if (response.body() == null) {
          } else {
            String responseString = response.body().string();
            JSONObject responseJSON = new JSONObject(responseString);
            // The reply must contain data.nextFlow as an object. If either key is missing,
            // getJSONObject throws, the catch logs it, and no flow is added.
            JSONObject data = responseJSON.getJSONObject("data").getJSONObject("nextFlow");
            JSONArray flowsArray = new JSONArray();
            // addFlows takes an array, so the single next flow is wrapped in a one-element array.
            flowsArray.put(data);
            PlotlineSdk.getInstance().getStateStore().addFlows(flowsArray);
          }
        } catch (Exception e) {
          DebugLog.logException(e);
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
    try {
      // The flow is looked up among the already-known flows to get its labels. An unknown flowId
      // gives null labels, and the event is still tracked.
      FlowCampaign campaign = (FlowCampaign) PlotlineSdk.getInstance().getStateStore().flowsById.get(flowId);

      JSONObject labels = null;
      if (campaign != null) {
        labels = campaign.labels;
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("flowId", flowId);
      ViewUtils.trackEvent("Plotline Control Group Assigned", jsonObject, labels);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }

  public static void logError(String type, String errorMessage) {
    // Writes to Logcat under the "Plotline" tag as "Error in <type>: <message>". For example,
    // ("Init API", "timeout") logs "Error in Init API: timeout".
    Log.e("Plotline", "Error in " + type + ": " + errorMessage);
  }

  /**
   * Registers a captured screen, with its image URL, size, orientation and element list, through
   * the upload client. It is fire-and-forget, and only a transport failure is logged, at debug
   * level.
   */
  public static void registerPage(String screenshotUrl, String screenId, int screenHeight, int screenWidth,
      JSONArray screenElements, String pageOrientation) {
    ApiService service = ElementSelector.getUploadClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    JSONObject jsonData = new JSONObject();

    try {
      jsonData.put("clientPageId", screenId);
      jsonData.put("pageImage", screenshotUrl);
      jsonData.put("pageHeight", screenHeight);
      jsonData.put("pageWidth", screenWidth);
      jsonData.put("pageElements", screenElements);
      jsonData.put("pageOrientation", pageOrientation);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.registerPage(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d("Plotline", "Error in Page Register" + t.toString());
      }
    });
  }

  /**
   * Uploads a screenshot in two requests. The first asks the server for an upload URL for this
   * screen, keyed by the session user id. The second sends the image file to the returned URL.
   * ScreenshotFileTask is run with the image path after the upload finishes or fails, and when the
   * URL request itself fails.
   */
  public static void uploadPageScreenshot(final String screenId, final String imagePath, final UploadCallback callback) {
    ApiService service = ElementSelector.getUploadClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("clientPageId", screenId);
      jsonData.put("operation", "putObject");
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.requestUploadUrl(buildHeaders(null), plotline.getSessionUserId(), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // A URL reply with no body ends here: no upload is made and no ScreenshotFileTask runs.
          if (response.body() == null) {
          } else {
            String responseString = response.body().string();
            JSONObject responseJSON = new JSONObject(responseString);
            // The same "data" object is later passed to the callback, so it must contain at least
            // "url". A missing "url" makes getString throw a JSONException, which is caught and
            // logged below.
            JSONObject data = responseJSON.getJSONObject("data");
            ApiService uploaderService = ElementSelector.getUploadClient().create(ApiService.class);
            // The file is read from imagePath only when the upload request is sent, so the file
            // must still exist at that point.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), new File(imagePath));
            final Call<ResponseBody> uploaderCall = uploaderService.uploadFile(data.getString("url"), requestBody);
            uploaderCall.enqueue(new Callback<ResponseBody>() {
              @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This runs whether or not the upload succeeded, before the success check.
                new ScreenshotFileTask(imagePath).execute();
                // The callback receives the data from the URL request, not the upload response, and
                // only when the upload succeeded.
                if (response.isSuccessful()) {
                  callback.onResult(data);
                } else {
                  logError("Screenshot Image Upload", String.valueOf(response.code()));
                }
              }

              @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                new ScreenshotFileTask(imagePath).execute();
                logError("Screenshot Image Upload", t.toString());
              }
            });
          }
        } catch (JSONException e) {
          DebugLog.logException(e);
        } catch (IOException e) {
          DebugLog.logException(e);
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A failed URL request still runs the file task, so the screenshot is handled even though
        // no upload happened.
        new ScreenshotFileTask(imagePath).execute();
      }
    });
  }

  /**
   * Reuses the flow-event endpoint for stories. The parameters map as follows: action goes to
   * "actionType", slideSeen to "action", and actionType to "isCompleted". The server call is
   * fire-and-forget, and a local story event is always tracked as well.
   */
  public static void trackStoryEvent(String currentStoryId, String slideId, String action, String slideSeen,
      Boolean actionType) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("storyId", currentStoryId);
      jsonData.put("slideId", slideId);
      jsonData.put("actionType", action);
      jsonData.put("action", slideSeen);
      jsonData.put("isCompleted", actionType);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.postFlowEvent(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
    try {
      String name = "Plotline Story Shown";
      // Any action other than "show" becomes a "Plotline Story Action" event, with slideSeen sent
      // as "actionId". A "show" sends only the story and slide ids.
      if (!action.equals("show")) {
        name = "Plotline Story Action";
        JSONObject jsonActivityData = new JSONObject();
        jsonActivityData.put("storyId", currentStoryId);
        jsonActivityData.put("slideId", slideId);
        jsonActivityData.put("actionType", action);
        jsonActivityData.put("actionId", slideSeen);
        ViewUtils.trackEvent(name, jsonActivityData, null);
      } else {
        JSONObject jsonActivityData = new JSONObject();
        jsonActivityData.put("storyId", currentStoryId);
        jsonActivityData.put("slideId", slideId);
        ViewUtils.trackEvent(name, jsonActivityData, null);
      }
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }

  /**
   * Shorthand for trackFlowEvent with no reward id, so no "userRewardId" is sent, and with no
   * explicit labels, so the labels come from the stored flow.
   */
  public static void trackFlow(String flowId, String stepId, String leadId, String action, String slideSeen, Boolean actionType,
      String properties, String event, String goalState) {
    trackFlowEvent(flowId, stepId, leadId, action, slideSeen, actionType, properties, null, event, goalState, null);
  }

  /**
   * Posts a flow step event to the server and records a matching local analytics event. The server
   * reply's nextFlow is added to the state store. For "show" events, it also ends the timing kept
   * by ViewUtils for this flow and sends the API and load durations.
   */
  public static void trackFlowEvent(String flowId, String stepId, String leadId, String action, String slideSeen, Boolean actionType,
      String properties, String vcCodeId, String event, String goalState, JSONObject labels) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);

    Long apiTimeMillis = null;
    Long loadTimeMillis = null;

    // Timings are only reported for "show" events
    if (action != null) {
      try {
        if (action.equals("show")) {
          // endTiming is called only for "show", so the timing for this flow is consumed once
          // here. The pair holds the API time first and the load time second, and a null pair
          // leaves both out.
          Pair<Long, Long> timings = ViewUtils.endTiming(flowId);
          if (timings != null) {
            apiTimeMillis = timings.first;
            loadTimeMillis = timings.second;
          }
        }
      } catch (Exception e) {
        DebugLog.logException(e);
      }
    }

    final JSONObject jsonData = new JSONObject();

    try {
      jsonData.put("flowId", flowId);
      jsonData.put("stepId", stepId);
      jsonData.put("actionType", action);
      jsonData.put("action", slideSeen);
      jsonData.put("isCompleted", actionType);

      // Each optional field is added only when non-null and non-empty. For example, an empty
      // leadId sends no "journeyId".
      if (properties != null && !properties.isEmpty()) {
        jsonData.put("actionProperties", properties);
      }

      if (vcCodeId != null && !vcCodeId.isEmpty()) {
        jsonData.put("userRewardId", vcCodeId);
      }

      if (leadId != null && !leadId.isEmpty()) {
        jsonData.put("journeyId", leadId);
      }

      if (apiTimeMillis != null) {
        jsonData.put("apiTime", apiTimeMillis);
      }

      if (loadTimeMillis != null) {
        jsonData.put("loadTime", loadTimeMillis);
      }
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.postFlowEvent(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          if (response.body() == null) {
          } else {
            String responseString = response.body().string();
            JSONObject responseJSON = new JSONObject(responseString);
            // Same handling as in trackControlGroup: data.nextFlow is added as a one-element
            // array, and a reply missing it is logged and ignored.
            JSONObject data = responseJSON.getJSONObject("data").getJSONObject("nextFlow");
            JSONArray flowsArray = new JSONArray();
            flowsArray.put(data);
            PlotlineSdk.getInstance().getStateStore().addFlows(flowsArray);
          }
        } catch (Exception e) {
          DebugLog.logException(e);
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
    try {
      // Labels passed in by the caller win. Otherwise they come from the known flow with this id,
      // and stay null if the flow is unknown.
      JSONObject customLabels = labels;
      if (customLabels == null) {
        FlowCampaign campaign = (FlowCampaign) PlotlineSdk.getInstance().getStateStore().flowsById.get(flowId);
        customLabels = campaign != null ? campaign.labels : null;
      }
      String name = "Plotline Flow Shown";
      JSONObject jsonActivityData = new JSONObject();
      jsonActivityData.put("flowId", flowId);
      jsonActivityData.put("stepId", stepId);

      if (event != null) {
        jsonActivityData.put("effect", event);
      }
      if (goalState != null) {
        jsonActivityData.put("target", goalState);
      }

      // Non-"show" actions get the "Flow Action" name with actionType and actionId. "show" keeps
      // "Flow Shown" and adds the timings measured above.
      if (!action.equals("show")) {
        name = "Plotline Flow Action";
        jsonActivityData.put("actionType", action);
        jsonActivityData.put("actionId", slideSeen);
      } else {
        if (apiTimeMillis != null) {
          jsonActivityData.put("apiTime", apiTimeMillis);
        }
        if (loadTimeMillis != null) {
          jsonActivityData.put("loadTime", loadTimeMillis);
        }
      }
      if (properties != null && !properties.isEmpty()) {
        // properties must be a JSON object string. Invalid JSON throws here, and the catch below
        // drops the whole local event, though the server event has already been queued.
        JSONObject props = new JSONObject(properties);
        Iterator<String> keys = props.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          // Each property becomes a string field on the event and can overwrite an earlier key.
          // For example, a property named "stepId" replaces the step id set above.
          jsonActivityData.put(key, props.getString(key));
        }
      }
      ViewUtils.trackEvent(name, jsonActivityData, customLabels);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }

  /**
   * Same as trackFlowEvent with no reward id, but it passes the caller's labels through.
   */
  public static void trackFlowEventWithProperties(String flowId, String stepId, String leadId, String action, String slideSeen, Boolean actionType,
      String properties, String event, String goalState, JSONObject labels) {
    trackFlowEvent(flowId, stepId, leadId, action, slideSeen, actionType, properties, null, event, goalState, labels);
  }

  /**
   * Sends one study answer. The question is sent as "questionId", the options array as "answer",
   * and actionType as "isCompleted". The reply is ignored.
   */
  public static void submitStudyAnswer(String studyId, String question, JSONArray options, Boolean actionType) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("studyId", studyId);
      jsonData.put("questionId", question);
      jsonData.put("answer", options);
      jsonData.put("isCompleted", actionType);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.submitStudyAnswer(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  /**
   * Sends a custom event definition. Each list is copied into a JSON array in order, and a null
   * list or activity name leaves its key out of the body. The reply is ignored.
   */
  public static void sendCustomEvent(String eventName, List<String> eventProperties, String activityName, List<String> androidIds) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();

    try {
      jsonData.put("eventName", eventName);
      if (eventProperties != null) {
        JSONArray jsonEventProperties = new JSONArray();
        for (String s : eventProperties) {
          jsonEventProperties.put(s);
        }
        jsonData.put("propertyKeys", jsonEventProperties);
      }
      if (activityName != null) {
        jsonData.put("activityName", activityName);
      }
      if (androidIds != null) {
        JSONArray jsonAndroidIds = new JSONArray();
        for (String s : androidIds) {
          jsonAndroidIds.put(s);
        }
        jsonData.put("androidIds", jsonAndroidIds);
      }
    } catch (JSONException e) {
      DebugLog.logException(e);
    }

    final Call<ResponseBody> call = service.sendCustomEvent(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  /**
   * Asks the server which of the given campaigns to trigger for an event. It first collects the
   * union of user attribute names and event attribute sets across all campaigns. A TriggerTask
   * posted on EventBus then resolves those into values and calls back, and only that callback
   * builds and sends the request. The server's reply is handed to the caller's callback.
   */
  public static void triggerJourneys(List<CampaignConfig2> campaigns, String event,
      JSONObject eventProperties, UploadCallback callback) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final Set<String> properties = new HashSet<>();
    final Map<String, Set<String>> eventMap = new HashMap<>();
    for (CampaignConfig2 campaign : campaigns) {
      // Collecting into a HashSet merges names shared by several campaigns, so each attribute is
      // requested once.
      properties.addAll(campaign.userAttributes);
      ViewUtils.mergeStringSets(eventMap, ViewUtils.parseStringSets(campaign.eventAttributes));
    }

    // While the SDK is not ready, the user is marked as opted out until the trigger reply or
    // failure arrives. Both callbacks clear the flag again only if the SDK is still not ready at
    // that point.
    if (!PlotlineSdk.getInstance().isReady()) {
      PlotlineSdk.getInstance().setUserOptedOut(true);
    }

    EventBus.post(new TriggerTask(new ArrayList<>(properties), eventMap, (attributes, eventAttributes) -> {
      JSONObject jsonData = new JSONObject();
      JSONArray flowIds = new JSONArray();
      JSONArray journeyFlowIds = new JSONArray();
      JSONArray studyIds = new JSONArray();
      JSONArray journeyIds = new JSONArray();
      JSONObject properties1 = new JSONObject();

      try {
        for (CampaignConfig2 campaign : campaigns) {
          // Campaigns are sorted by type. A FLOW that belongs to a journey is sent as a
          // {journeyId, flowId} pair in journeyFlowIds, not in flowIds. Types other than JOURNEY,
          // FLOW and STUDY are silently left out.
          switch (campaign.type) {
            case "JOURNEY":
              journeyIds.put(campaign.id);
              break;
            case "FLOW":
              // The cast assumes every campaign of type "FLOW" is a FlowCampaign. Any other class
              // would throw a ClassCastException, which the JSONException catch does not handle.
              FlowCampaign flowCampaign = (FlowCampaign) campaign;
              if (flowCampaign.journeyId != null) {
                JSONObject nestedFlow = new JSONObject();
                nestedFlow.put("journeyId", flowCampaign.journeyId);
                nestedFlow.put("flowId", flowCampaign.id);
                journeyFlowIds.put(nestedFlow);
              } else {
                flowIds.put(flowCampaign.id);
              }
              break;
            case "STUDY":
              studyIds.put(campaign.id);
              break;
          }
        }
        for (Attribute property : attributes) {
          // Resolved attributes become a name-to-value object. A repeated attributeName keeps the
          // last value.
          properties1.put(property.attributeName, property.attributeValue);
        }
        JSONObject eventProperties1 = new JSONObject(eventAttributes);

        jsonData.put("flowIds", flowIds);
        jsonData.put("studyIds", studyIds);
        jsonData.put("journeyIds", journeyIds);
        jsonData.put("journeyFlowIds", journeyFlowIds);
        jsonData.put("triggerEvent", event);
        // A null eventProperties is sent as an empty object, so the "properties" key is always
        // present.
        if (eventProperties != null) {
          jsonData.put("properties", eventProperties);
        } else {
          jsonData.put("properties", new JSONObject());
        }
        jsonData.put("userAttributes", properties1);
        jsonData.put("eventAttributes", eventProperties1);
      } catch (JSONException e) {
        DebugLog.logException(e);
      }
      final Call<ResponseBody> call = service.triggerJourneys(buildHeaders(null), jsonData.toString());
      call.enqueue(new Callback<ResponseBody>() {
        @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (!PlotlineSdk.getInstance().isReady()) {
            PlotlineSdk.getInstance().setUserOptedOut(false);
          }
          if (response.body() == null) {
          } else {
            String responseString;
            try {
              responseString = response.body().string();
              JSONObject jsonObject = new JSONObject(responseString);
              // The callback gets the whole parsed reply. It is not called for a reply with no
              // body, for unreadable or invalid replies, or for a transport failure.
              callback.onResult(jsonObject);
            } catch (IOException | JSONException e) {
              DebugLog.logException(e);
            }
          }
        }

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
          if (!PlotlineSdk.getInstance().isReady()) {
            PlotlineSdk.getInstance().setUserOptedOut(false);
          }
        }
      });
    }));
  }

  /**
   * Sends the given attributes array, wrapped under "attributes". The reply is ignored.
   */
  public static void sendUserAttributes(JSONArray properties) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("attributes", properties);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }
    final Call<ResponseBody> call = service.sendUserAttributes(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  /**
   * Sends a batch of events and reports the outcome through callback. Success requires a reply
   * whose "status" is exactly "success". A missing status counts as "error". A null body makes
   * body().string() throw, which the catch turns into onError. With a null callback the reply is
   * not read at all.
   */
  public static void sendEvents(final JSONArray eventData, final RegistrationState callback) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    PlotlineSdk plotline = PlotlineSdk.getInstance();
    final JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("eventsData", eventData);
    } catch (JSONException e) {
      DebugLog.logException(e);
    }

    final Call<ResponseBody> call = service.sendEvents(buildHeaders(null), jsonData.toString());
    call.enqueue(new Callback<ResponseBody>() {
      @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (callback != null) {
          try {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            String status = jsonObject.optString("status", "error");
            if (status.equals("success")) {
              callback.onSuccess(jsonObject);
            } else {
              callback.onError();
            }
          } catch (Exception e) {
            DebugLog.logException(e);
            callback.onError();
          }
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (callback != null) {
          callback.onError();
        }
      }
    });
  }

  public static void updateFeatureFlags(JSONArray updatedFlags, JSONObject allFlags) {
    ApiService service = ElementSelector.getApiClient().create(ApiService.class);
    // The server is told only when some flags changed. An empty updatedFlags array skips the
    // request.
    if (updatedFlags.length() > 0) {
      final JSONObject jsonDataUpdated = new JSONObject();
      try {
        jsonDataUpdated.put("updatedFlags", updatedFlags);
      } catch (JSONException e) {
        DebugLog.logException(e);
      }
      final Call<ResponseBody> updatedCall = service.updateFeatureFlags(buildHeaders(null), jsonDataUpdated.toString());
      updatedCall.enqueue(new Callback<ResponseBody>() {
        @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
      });
    }

    try {
      // The local event is tracked on every call with the full flag set, even when nothing was
      // sent to the server.
      ViewUtils.trackEvent("Plotline Feature Flags Updated", allFlags, null);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }
}
