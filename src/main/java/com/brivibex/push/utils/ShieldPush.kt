package com.brivibex.push.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import com.brivibex.network.model.response.BaseMainResponse
import com.brivibex.network.model.response.BaseResponse
import com.brivibex.network.model.response.EmptyResponse
import com.brivibex.network.webservice.IWebServiceObserver
import com.brivibex.network.webservice.WebService
import com.brivibex.network.webservice.WebService.HttpConstants
import com.brivibex.push.model.request.FcmPushRequest
import com.brivibex.push.model.request.PushLogItem
import com.brivibex.push.model.request.PushLogsRequest
import com.brivibex.push.service.MyFirebaseMessagingService
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type
import java.net.URL
import java.net.URLConnection
import java.util.Date
import java.util.concurrent.TimeUnit

@Suppress("MemberVisibilityCanPrivate", "unused", "UNCHECKED_CAST")
/**
 * @param mContext is the context
 * @sample  [com.brivibex.push.utils.ShieldPush] ( context );
 * */

class ShieldPush(var mContext: Context) {

    private val TAG = ShieldPush::class.java.simpleName
    private var loginUsername: String = ""
    private var loginUserType: String = ""
    private var shieldPushRegURL: String = ""
    private var projectAppVersion: String = ""
    /**
     * This list is shared by all updateDeliveredPushInfo calls on this instance.
     */
    private val pushLogList: ArrayList<PushLogItem> = arrayListOf()


    /**
     * PNG is lossless, so the quality 100 has no effect. Base64.DEFAULT inserts line breaks into
     * the stored string.
     */
    private fun convertBitmapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }


    object PushUtils {
        /**
         * An empty sound or "default" yields null. Any other value is treated as a URL and
         * downloaded.
         */
        fun getSoundUri(context: Context, sound: String): Uri? {

            if (sound.isEmpty()) {
                return null
            } else if (sound != "default") {
                //If notification is having a custom sound.
                try {

                    // This does network I/O, so it must not run on the main thread.
                    val url = URL(sound)
                    val urlConnection: URLConnection = url.openConnection()
                    urlConnection.connect()

                    val inputStream: InputStream = BufferedInputStream(urlConnection.inputStream)
                    inputStream.use {
                    // A null external cache dir throws here, is caught below, and yields null.
                    val directory: File = context.externalCacheDir!!
                    directory.mkdirs()
                    // The fixed file name means each download overwrites the previous sound.
                    val audioFile = File(directory, "FCM_NOTIFICATION_SOUND")
                    val outputStream: OutputStream = FileOutputStream(audioFile)
                    outputStream.use {

                    val data = ByteArray(1024)
                    var count: Int
                    // read returns -1 at end of stream, which stops the loop, and only count bytes
                    // are written each pass.
                    while (inputStream.read(data).also { count = it } > 0) {
                        outputStream.write(data, 0, count)
                    }

                    outputStream.flush()
                    }

                    return Uri.parse(audioFile.toString())
                    }
                } catch (e: Exception) {
                }

            }

            // Any exception during the download falls through to here and yields null.
            return null
        }
    }

    private var appID: String? = null
    private var shieldRegCallBack: ((String) -> Unit)? = null

    /**
     * @param mContext is the context
     * @param appID is the app id sent with the push requests
     * @param shieldRegCallBack is the ShieldPush registration callback, invoked with the FCM token or an empty string on failure
     * */
    constructor(mContext: Context, appID: String, shieldRegCallBack: (String) -> Unit) : this(mContext) {
        this.mContext = mContext
        this.appID = appID
        this.shieldRegCallBack = shieldRegCallBack
    }

    /**
     * @param mContext is the context
     * @param appID is the app id sent with the push requests
     * @sample  [com.brivibex.push.utils.ShieldPush] ( Context, shieldID );
     * */
    constructor(mContext: Context, appID: String) : this(mContext) {
        this.mContext = mContext
        this.appID = appID
    }

    /**
     * Success saves the registered user, type, URL, version and app id and marks the user true. Failure
     * only marks the user false.
     */
    private val pushSuccessListener = object : IWebServiceObserver<EmptyResponse> {
        override fun onFailureApi(infoId: String, error: String) {
            Log.e(TAG, "Shield Push Registration Failed : $error")
            saveUsernameWithState(loginUsername, false)
        }

        override fun onSuccessfulApi(response: BaseResponse<*>, data: EmptyResponse) {
            Log.e(TAG, "Shield Push Registration Success!")
            SecurePref.getInstance(mContext).setSharedValue("SHIELD_PUSH_USER", loginUsername)
            SecurePref.getInstance(mContext).setSharedValue("SHIELD_PUSH_USER_TYPE", loginUserType)
            SecurePref.getInstance(mContext).setSharedValue("SHIELD_PUSH_REG_URL", shieldPushRegURL)
            SecurePref.getInstance(mContext).setSharedValue("PROJECT_APP_VERSION", projectAppVersion)
            SecurePref.getInstance(mContext).setSharedValue("SHIELD_PUSH_APP_ID", appID)
            saveUsernameWithState(loginUsername, true)
        }

    }

    private val iPushLogListener = object : IWebServiceObserver<EmptyResponse> {
        override fun onFailureApi(infoId: String, error: String) {
            Log.e(TAG, "Push Logs failure :$error")
        }

        override fun onSuccessfulApi(response: BaseResponse<*>, data: EmptyResponse) {
            Log.e(TAG, "Push Logs sent to server!")
            // Clearing the log and stamping DATE_TIME starts the waiting period that
            // sendAllPushInfo checks before the next upload.
            SecurePref.getInstance(mContext).remove("PUSH_LOG")
            SecurePref.getInstance(mContext).setSharedValue("DATE_TIME", Date().time)
        }
    }

    private fun sendRequest(username: String, userType: String, token: String, shieldPushRegURL: String, projectAppVersion: String) {
        // appID is null only when the single-argument constructor is used, and then no request is
        // sent.
        if (appID != null) {

            // These values are kept so the success listener can persist exactly what was
            // registered.
            this.loginUsername = username
            this.loginUserType = userType
            this.shieldPushRegURL = shieldPushRegURL
            this.projectAppVersion = projectAppVersion

            // Only a true value is passed to HttpConstants, so a false value leaves the earlier
            // crypto settings in place.
            if (isPushCrypto) {
                HttpConstants.isCrypto = isPushCrypto
                HttpConstants.cryptoKey = webServiceSecretKey
            }

            val fcmPushReq = FcmPushRequest(token, username, "android", userType, projectAppVersion)

            val pushHeaders: HashMap<String, String> = hashMapOf()
            pushHeaders["X-PLATFORM"] = "android"
            val listType = object : TypeToken<BaseMainResponse<EmptyResponse>>() {}.type

            // appID!! cannot fail here because of the null check above.
            WebService(shieldPushRegURL, listType, pushSuccessListener).enqueueRequest(mContext, fcmPushReq, appID!!, pushHeaders)
        }

    }

    private fun sendPushLogsRequest(pushLogs: String, pushDeliveryURL: String) {
        if (appID != null) {
            if (isPushCrypto) {
                HttpConstants.isCrypto = isPushCrypto
                HttpConstants.cryptoKey = webServiceSecretKey
            }

            // pushLogs must be the JSON form of PushLogsRequest, as written by
            // updateDeliveredPushInfo.
            val pushLogReq = HttpConstants.fromJson(pushLogs, PushLogsRequest::class.java) as PushLogsRequest

            val pushHeaders: HashMap<String, String> = hashMapOf()
            pushHeaders["X-PLATFORM"] = "android"
            val listType = object : TypeToken<BaseMainResponse<EmptyResponse>>() {}.type

            WebService(pushDeliveryURL, listType, iPushLogListener).enqueueRequest(mContext, pushLogReq, appID!!, pushHeaders)
        }

    }

    /**
     * @param packageName Pass the package name.
     * @param smallIcon Pass the FCM small icon name.
     * @param largeIcon Pass the FCM large icon bitmap.
     * @param redirectClass Pass class name to redirect onClick action of FCM notification.
     * @param isPushCrypto is true will pass the shield push payload in encrypted form.
     * @param secretKey Pass encryption key.
     * @sample  [com.brivibex.push.utils.ShieldPush] ( Context ).initialize ( packageName, iconSmall, bitmapIcon, redirectClass, isPushCrypto, secretKey );
     * */
    fun initialize(packageName: String, smallIcon: String, largeIcon: Bitmap, redirectClass: String,
                   isPushCrypto: Boolean, secretKey: String) {

        SecurePref.getInstance(mContext).setSharedValue("SMALL_ICON", smallIcon)
        // The icon is stored as a Base64 PNG string because the preferences hold only plain
        // values.
        SecurePref.getInstance(mContext).setSharedValue("LARGE_ICON", convertBitmapToString(largeIcon))
        SecurePref.getInstance(mContext).setSharedValue("GROUP_ID", packageName)
        SecurePref.getInstance(mContext).setSharedValue("REDIRECT_CLASS", redirectClass)
        // These are stored in the companion, so every ShieldPush instance shares the crypto flag
        // and key set here.
        ShieldPush.isPushCrypto = isPushCrypto
        webServiceSecretKey = secretKey
        Log.e(TAG, "Shield Push SDK Initialized!")
    }

    /**
     * @param pushRegURL Pass api url of FCM registration.
     * @param appVersion Pass project app version which helps to distinguish between user based on version.
     * @param username Pass a unique username for FCM registration.
     * @param userType Pass a value to manage FCM registrations of users.
     * @sample  [com.brivibex.push.utils.ShieldPush] ( Context ).register ( username, type, pushURL, appVersion );
     * */
    fun register(username: String, userType: String, pushRegURL: String, appVersion: String) {
        // The token arrives asynchronously. On failure the callback gets an empty string. On
        // success it gets the token before registration is sent, so it does not report the server
        // result.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e(TAG, "Fetching FCM registration token failed : ", task.exception)
                if (shieldRegCallBack != null) {
                    shieldRegCallBack!!("")
                    return@addOnCompleteListener
                }
                return@addOnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            // This code logs the token to the console tagged device token
            if (token != null) {
                // With a null token neither the callback nor the registration request runs.
                Log.e("FCM Device Token : ", task.result)
                if (shieldRegCallBack != null) {
                    shieldRegCallBack!!(token)
                }
                sendRequest(username, userType, token, pushRegURL, appVersion)
            }
        }
    }

    /**
     * Writes a fresh one-entry map, so any state saved for a different username is replaced. For
     * example, saving "b" after "a" leaves only {"b": true}.
     */
    fun saveUsernameWithState(username: String, state: Boolean) {
        val shieldPushState = HashMap<String, Boolean>()
        shieldPushState[username] = state
        val shieldPushStateJson = HttpConstants.toJsonString(shieldPushState)
        SecurePref.getInstance(mContext).setSharedValue("SHIELD_PUSH_USER_STATE", shieldPushStateJson)
    }

    /**
     * API to send push notification logs at desired hours.
     * @param pushDeliveryURL Pass push delivery API.
     * @param hours Pass the desired hours of retry.
     * @sample  [com.brivibex.push.utils.ShieldPush] ( Context ).sendAllPushInfo ( hours, pushDeliveryURL );
     * */
    fun sendAllPushInfo(hours: Int, pushDeliveryURL: String) {

        val savedData = SecurePref.getInstance(mContext).getStringValue("PUSH_LOG")
        // Holds the epoch-millisecond time of the last successful log upload.
        val date = SecurePref.getInstance(mContext).getLongValue("DATE_TIME")
        Log.e(TAG, "Saved Push Notification Logs : $savedData")

        // A zero DATE_TIME means no upload has succeeded yet, so saved logs are sent without
        // waiting.
        if (savedData.isNotEmpty() && date != 0L) {
            val diff = Date().time - date
            if (TimeUnit.MILLISECONDS.toHours(diff) > hours) {
                sendPushLogsRequest(savedData, pushDeliveryURL)
            }
        } else if (savedData.isNotEmpty()) {
            sendPushLogsRequest(savedData, pushDeliveryURL)
        }

    }

    /**
     * API to clear the activity stack when tap on push notifications.
     * @param isClear Pass true to clear the screen stack and land on last screen. False if want to land the previous screen.
     * @sample  [com.brivibex.push.utils.ShieldPush] ( Context ).setClearStackOnNotificationClick ( isClear );
     * */
    fun setClearStackOnNotificationClick(isClear: Boolean) {
        // This setting is held by the messaging service, not by this instance.
        MyFirebaseMessagingService.FirebaseConstants.clearStackOnClick = isClear
    }

    /**
     * API to set custom push title color.
     * @param color a valid color code to change the text color of push title.
     * */
    fun setCustomPushTitleColor(color: Int) {
        // The color is stored as an Int under its own key.
        SecurePref.getInstance(mContext).setSharedValue("PUSH_CUSTOM_TITLE_ACTION_COLOR", color)
    }

    companion object {
        var isPushCrypto: Boolean = false
        var webServiceSecretKey: String = ""
        /**
         * This LiveData lives in the companion, so it is shared by all instances.
         */
        val dataPayloadMutableLiveData = MutableLiveData<Map<String, String>>()

        @JvmStatic
        fun getShieldRegisteredUser(mContext: Context): String {
            // Returns the last username whose registration succeeded.
            return SecurePref.getInstance(mContext).getStringValue("SHIELD_PUSH_USER")
        }

        @JvmStatic
        fun isShieldPushRegistered(mContext: Context, username: String): Boolean {
            val shieldPushStateJson = SecurePref.getInstance(mContext).getStringValue("SHIELD_PUSH_USER_STATE")
            if (shieldPushStateJson.isNotEmpty()) {
                val type: Type = object : TypeToken<HashMap<String, Boolean>>() {}.type
                // A username missing from the saved map, or a JSON string that parses to null,
                // reads as not registered.
                val map: Map<String, Boolean>? = HttpConstants.fromJson(shieldPushStateJson, type) as HashMap<String, Boolean>?
                return map?.get(username) ?: false
            }
            return false
        }
    }

    /**
     * API to track if push is rendered or delivered on user device.
     * @param msgID Pass push message id.
     * @param clickedAt is the time when user has clicked on push notification.
     * @param deliveredAt is the time when push is dilvered on user device.
     * @sample  [com.brivibex.push.utils.ShieldPush] ( Context ).updateDeliveredPushInfo(msgID, clickedAt, deliveredAt);
     * */

    fun updateDeliveredPushInfo(msgID: String, clickedAt: Long, deliveredAt: Long) {
        val savedData = SecurePref.getInstance(mContext).getStringValue("PUSH_LOG")
        if (savedData.isNotEmpty()) {
            // The list is reused across calls, so it is emptied before being rebuilt from the
            // saved JSON.
            pushLogList.clear()

            val pushLog = HttpConstants.fromJson(savedData, PushLogsRequest::class.java) as PushLogsRequest

            var isFound = false
            // The saved log must hold a notifications list, or this throws. Entries keep their
            // order, and a matching entry turns into a clicked entry with its delivery fields
            // cleared.
            pushLog.notifications!!.forEach {
                if (it.notificationID == msgID) {
                    it!!.notificationID = msgID
                    it.isDelivered = null
                    it.deliveredAt = null
                    it.clickedAt = clickedAt
                    it.isClicked = true
                    isFound = true
                }
                pushLogList.add(it)
            }

            // A message id not yet logged is appended as a new clicked entry at the end.
            if (!isFound) {
                val pushLogItem = PushLogItem(msgID, null, null, true, clickedAt)
                pushLogList.add(pushLogItem)
            }

            val pushLogReq = PushLogsRequest(pushLogList)
            val newPushLogs = HttpConstants.toJsonString(pushLogReq)
            Log.e(TAG, "Updated Push Info after get tapped : $newPushLogs")
            SecurePref.getInstance(mContext).setSharedValue("PUSH_LOG", newPushLogs)
        } else {
            // With no saved log, a new log starts with this single clicked entry.
            pushLogList.clear()
            val pushLogItem = PushLogItem(msgID, null, null, true, clickedAt)
            pushLogList.add(pushLogItem)

            val pushLogReq = PushLogsRequest(pushLogList)
            val newPushLogs = HttpConstants.toJsonString(pushLogReq)
            Log.e(TAG, "New Node created when Push get tapped : $newPushLogs")

            SecurePref.getInstance(mContext).setSharedValue("PUSH_LOG", newPushLogs)
        }
    }

}
