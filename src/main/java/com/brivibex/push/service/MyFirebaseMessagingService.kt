/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. On each message, onMessageReceived
 * loads display settings from SecurePref into fields: icons, group id, redirect activity class and
 * title color. triggerNotification then builds a notification from the data payload, but posts it
 * only when the payload's push_from value contains the publisher marker. While it builds, every
 * content or action PendingIntent adds a delivery record to the PUSH_LOG JSON stored in
 * SecurePref. onNewToken registers again through ShieldPush when the stored user name, type and
 * registration URL are all present.
 */
package com.brivibex.push.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.reflect.TypeToken
import com.brivibex.network.webservice.WebService
import com.brivibex.push.model.request.PushLogItem
import com.brivibex.push.model.request.PushLogsRequest
import com.brivibex.push.utils.SecurePref
import com.brivibex.push.utils.ShieldPush
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.UUID

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Assigned at the start of onMessageReceived, triggerNotification and onNewToken; the private
     * helpers read it and throw UninitializedPropertyAccessException if called before one of those
     * has run.
     */
    lateinit var mContext: Context

    /**
     * These defaults are overwritten from SecurePref on every onMessageReceived call, so the
     * helpers always see the values stored when the current message arrived.
     */
    var mSmallIcon = ""
    var mLargeIcon = ""
    /**
     * Passed to setColor together with setColorized(true) for publisher notifications.
     */
    var mPushTitleColor = 0
    var mGroupID = "com.brivibex.push"
    /**
     * Fully qualified activity class name loaded reflectively with Class.forName when building
     * click intents.
     */
    var mRedirectClass: String? = null

    /**
     * Keys read from RemoteMessage.data; the sender's payload must use exactly these names.
     */
    val clickAction = "click_action"
    val dataPayLoadActions = "actions"
    val dataPayLoadSymbol = "sym"
    val dataPayLoadTitle = "title"
    val dataPayLoadBody = "body"
    val dataPayLoadIcon = "icon"
    val dataPayLoadPicture = "image"
    val dataPayLoadSound = "sound"
    val dataPayLoadVideoLink = "video"
    val dataPayLoadMessageID = "message_id"
    val dataPayLoadPushFrom = "push_from"
    /**
     * Matched with contains rather than equality, so any push_from value that includes this text
     * qualifies.
     */
    val dataPayLoadPushFromVal = "MSIL_PUBLISHER"

    val TAG = MyFirebaseMessagingService::class.java.simpleName
    /**
     * Scratch list that savePushLogs clears and refills on each call, so it holds nothing between
     * calls that is not reloaded from SecurePref.
     */
    val pusLogList: ArrayList<PushLogItem> = arrayListOf()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        System.out.println("onMessageReceived called!")

        // Set before the SecurePref reads below, which need a Context.
        mContext = this

        mSmallIcon = SecurePref.getInstance(mContext).getStringValue(SMALL_ICON)

        mLargeIcon = SecurePref.getInstance(mContext).getStringValue(LARGE_ICON)
        mGroupID = SecurePref.getInstance(mContext).getStringValue(GROUP_ID)
        mRedirectClass = SecurePref.getInstance(mContext).getStringValue(REDIRECT_CLASS)
        mPushTitleColor =
            SecurePref.getInstance(mContext).getIntValue(PUSH_CUSTOM_TITLE_ACTION_COLOR)

        triggerNotification(remoteMessage)
    }

    /**
     * Keys shared by SecurePref storage and by the intent extras read by the redirect activity.
     */
    companion object FirebaseConstants {
        const val PUSH_LOG = "PUSH_LOG"
        const val DATE_TIME = "DATE_TIME"
        const val VIDEO_LINK = "VIDEO_LINK"

        const val GROUP_ID = "GROUP_ID"
        const val SMALL_ICON = "SMALL_ICON"
        const val LARGE_ICON = "LARGE_ICON"
        const val MESSAGE_ID = "MESSAGE_ID"
        const val DELIVERED_AT = "DELIVERED_AT"
        const val PUSH_CLICK_ACTION = "PUSH_CLICK_ACTION"
        const val FCM_NOTIFICATION_SOUND = "FCM_NOTIFICATION_SOUND"
        const val PUSH_BUTTON_ACTION = "PUSH_BUTTON_ACTION"
        const val PUSH_BUTTON_ACTION_TARGET = "PUSH_BUTTON_ACTION_TARGET"
        const val PUSH_DISP_SYM_ID = "PUSH_DISP_SYM_ID"
        const val PUSH_DISP_SYM = "PUSH_DISP_SYM"
        const val REDIRECT_CLASS = "REDIRECT_CLASS"
        const val PUSH_CUSTOM_TITLE_ACTION_COLOR = "PUSH_CUSTOM_TITLE_ACTION_COLOR"

        const val PROJECT_APP_VERSION = "PROJECT_APP_VERSION"
        const val SHIELD_PUSH_USER = "SHIELD_PUSH_USER"
        const val SHIELD_PUSH_USER_STATE = "SHIELD_PUSH_USER_STATE"
        const val SHIELD_PUSH_USER_TYPE = "SHIELD_PUSH_USER_TYPE"
        const val SHIELD_PUSH_REG_URL = "SHIELD_PUSH_REG_URL"

        /**
         * Shared across all instances; when true, click intents add CLEAR_TASK and NEW_TASK so the
         * redirect activity starts in a fresh task.
         */
        var clearStackOnClick = true
    }

    private fun triggerNotification(remoteMessage: RemoteMessage) {

        mContext = this@MyFirebaseMessagingService
        // The random id serves as both the notification id and the content PendingIntent request
        // code. Each message therefore gets its own notification and its own PendingIntent instead
        // of updating an earlier one.
        val uniqueId = UUID.randomUUID().hashCode()
        val notificationManagerCompat = NotificationManagerCompat.from(mContext)
        val systemNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the ChannelID created further down on API 26 and above.
        val mBuilder = NotificationCompat.Builder(mContext, "MSFPush")
        // Building the style with the builder attaches it as the builder's style at once, so it
        // stays in effect unless a BigPictureStyle replaces it later.
        val bigTextStyle = NotificationCompat.BigTextStyle(mBuilder)

        var isMsilPushMessage = false

        // Title and body from the notification block are applied first; for publisher messages the
        // data title and body overwrite them.
        if (remoteMessage.notification != null) {
            mBuilder.setContentTitle(remoteMessage.notification!!.title)
                .setContentText(remoteMessage.notification!!.body)
            bigTextStyle.bigText(remoteMessage.notification!!.body)
        }

        // A missing push_from becomes the text "null" through toString in the check below, so such
        // a message is treated as not from the publisher.
        val dataPayLoadMap = remoteMessage.data
        // Every payload is posted to the LiveData before the publisher check, so observers also
        // see messages that never become notifications; postValue is used because this runs off
        // the main thread.
        ShieldPush.dataPayloadMutableLiveData.postValue(dataPayLoadMap)

        // Only messages sent by the own publisher are shown
        if (dataPayLoadMap[dataPayLoadPushFrom].toString()
                .contains(dataPayLoadPushFromVal)
        ) {
            isMsilPushMessage = true

            mBuilder.setContentTitle(dataPayLoadMap[dataPayLoadTitle])
                .setContentText(dataPayLoadMap[dataPayLoadBody])

            val messageID = dataPayLoadMap[dataPayLoadMessageID]
            // getPendingIntent also writes a delivery log entry, so logging happens when the
            // notification is built, not when it is tapped.
            mBuilder.setContentIntent(getPendingIntent(messageID, dataPayLoadMap, uniqueId))

            val actionsJson = dataPayLoadMap[dataPayLoadActions]
            if (actionsJson != null) {
                // The actions JSON is parsed with Gson into Actions. Each action adds a button and
                // calls getNotificationActionPendingIntent, which logs again. For example, a
                // message with two actions records three PUSH_LOG entries with the same message
                // id.
                val actionList =
                    WebService.HttpConstants.fromJson<List<Actions>>(actionsJson,
                        object :
                            TypeToken<List<Actions?>?>() {}.type
                    )

                if (actionList.isNotEmpty()) {

                    for (action in actionList) {
                        mBuilder.addAction(
                            android.R.drawable.btn_default,
                            action.title,
                            getNotificationActionPendingIntent(action, dataPayLoadMap)
                        )
                    }
                }
            }

            // Large icon order: the downloaded icon URL, then the stored Base64 LARGE_ICON,
            // otherwise no large icon. For example, a failed icon download with a stored
            // LARGE_ICON falls back to the stored image.
            val iconUrl = dataPayLoadMap[dataPayLoadIcon]

            if (iconUrl != null && iconUrl.isNotEmpty()) {
                // getBitmapFromURL blocks on the network; this is acceptable only because
                // onMessageReceived runs on a background thread.
                val iconBitmap = getBitmapFromURL(iconUrl)
                if (iconBitmap != null) {
                    mBuilder.setLargeIcon(iconBitmap)
                } else if (mLargeIcon.isNotEmpty()) {
                    mBuilder.setLargeIcon(getLargeIcon())
                }
            } else if (mLargeIcon.isNotEmpty()) {
                mBuilder.setLargeIcon(getLargeIcon())
            }

            val mSound = dataPayLoadMap[dataPayLoadSound]
            if (mSound != null) {
                // A named sound is resolved through ShieldPush.PushUtils.getSoundUri. A null
                // result, or a missing sound key, uses the default notification tone.
                val soundUri = ShieldPush.PushUtils.getSoundUri(mContext, mSound)
                if (soundUri == null) {
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                } else {
                    mBuilder.setSound(soundUri)
                }

            } else {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }

            val mPicture =
                dataPayLoadMap[dataPayLoadPicture]

            // If the picture downloads, BigPictureStyle replaces the text style. If the download
            // fails, the earlier BigTextStyle stays in place, holding the notification-block body
            // or no big text at all.
            if (mPicture != null) {

                val bmp = getBitmapFromURL(mPicture)

                if (bmp != null) {
                    mBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp)
                    )
                }

            } else {
                mBuilder.setStyle(bigTextStyle.bigText(dataPayLoadMap[dataPayLoadBody]))
            }

        }
        // Non-publisher messages stop here without any notification being posted.
        if (isMsilPushMessage) {

            // getSmallIcon resolves the stored drawable name at runtime, so the name in SecurePref
            // must match a drawable in this package.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(getSmallIcon())
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setColor(mPushTitleColor)
                .setColorized(true)

            // Channels exist only from API 26 on, where the builder's channel id must refer to a
            // created channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val ChannelID = "MSFPush"

                // The channel's user-visible name is the group id from SecurePref. Creating a
                // channel that already exists updates only its name and description. Importance,
                // vibration, lights and badge settings therefore keep the values from the first
                // creation on a given install.
                val androidChannel = NotificationChannel(
                    ChannelID,
                    mGroupID,
                    NotificationManager.IMPORTANCE_HIGH
                )
                androidChannel.description = "Something!"
                androidChannel.lightColor = Color.GREEN
                androidChannel.shouldShowLights()
                androidChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                androidChannel.enableVibration(true)
                androidChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                androidChannel.enableLights(true)
                androidChannel.setShowBadge(true)
                androidChannel.setBypassDnd(false)

                // The group must exist and be assigned to the channel before
                // createNotificationChannel registers it.
                systemNotificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(
                        mGroupID,
                        mGroupID
                    )
                )

                androidChannel.group = mGroupID

                mBuilder.build().flags = mBuilder.build().flags or Notification.FLAG_AUTO_CANCEL

                systemNotificationManager.createNotificationChannel(androidChannel)
            }

            // The notification is keyed by the tag mGroupID plus uniqueId, so cancelling it needs
            // both.
            notificationManagerCompat.notify(mGroupID, uniqueId, mBuilder.build())
        }
    }

    /**
     * refreshToken itself is not passed on; register receives only the stored user values and app
     * version.
     */
    override fun onNewToken(refreshToken: String) {
        Log.e(TAG, "onNewToken received")
        mContext = this@MyFirebaseMessagingService

        mContext.also {
            val shieldPushUserName =
                SecurePref.getInstance(mContext).getStringValue(SHIELD_PUSH_USER)
            val shieldPushUserType =
                SecurePref.getInstance(mContext).getStringValue(SHIELD_PUSH_USER_TYPE)
            val shieldPushRegUrl =
                SecurePref.getInstance(mContext).getStringValue(SHIELD_PUSH_REG_URL)
            val projectAppVersion =
                SecurePref.getInstance(mContext).getStringValue(PROJECT_APP_VERSION)

            // All three values must be non-empty, otherwise nothing is sent; projectAppVersion is
            // passed even when empty.
            if (shieldPushUserName.isNotEmpty() && shieldPushUserType.isNotEmpty() && shieldPushRegUrl.isNotEmpty()) {
                val mShieldPush = ShieldPush(mContext)
                mShieldPush.register(
                    shieldPushUserName,
                    shieldPushUserType,
                    shieldPushRegUrl,
                    projectAppVersion
                )
            }
        }
    }

    private fun getSmallIcon(): Int {
        // getIdentifier returns 0 when no drawable with that name exists.
        return resources.getIdentifier(mSmallIcon, "drawable", packageName)
    }

    private fun getLargeIcon(): Bitmap {
        // mLargeIcon is expected to hold Base64-encoded image bytes, the format
        // convertBitmapToString produces.
        return convertStringToBitmap(mLargeIcon)
    }

    private fun getNotificationSoundUri(mSound: String): Uri {

        val notificationSoundId = resources.getIdentifier(mSound, "raw", packageName)

        return if (notificationSoundId != 0) {
            Uri.parse("android.resource://$packageName/raw/$mSound")
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
    }

    private fun getPendingIntent(messageID: String?, dataPayLoadMap: Map<String, String?>, uniqueID: Int): PendingIntent {

        savePushLogs(messageID, System.currentTimeMillis())

        var pendingIntent: PendingIntent

        // Starts as an empty Intent. If mRedirectClass is null it stays that way. If Class.forName
        // throws, the catch skips everything after it, so the PendingIntent wraps an intent with
        // no extras or flags.
        var intent = Intent()

        try {

            val mBundle = Bundle()

            if (mRedirectClass != null) {
                val realActivity = Class.forName(mRedirectClass!!)
                intent = Intent(mContext, realActivity)
            }

            val actionClick = dataPayLoadMap[clickAction]
            if (actionClick != null && actionClick.isNotEmpty()) {
                mBundle.putString(PUSH_CLICK_ACTION, actionClick)
            }

            val videoLink = dataPayLoadMap[dataPayLoadVideoLink]
            if (videoLink != null && videoLink.isNotEmpty()) {
                mBundle.putString(VIDEO_LINK, videoLink)
            }

            // MESSAGE_ID is null when the payload has no message_id.
            mBundle.putString(MESSAGE_ID, messageID)
            // DELIVERED_AT records when the notification was built, not when the user taps it.
            mBundle.putLong(DELIVERED_AT, System.currentTimeMillis())

            intent.putExtras(mBundle)

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            if (clearStackOnClick) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        } catch (ex: Exception) {
            println("FirebaseMessagingService getPendingIntent Exception message : " + ex.message)
            println("FirebaseMessagingService getPendingIntent Exception Stacktrace : " + ex.stackTrace)
        }

        // The request code matches the notification id, so FLAG_UPDATE_CURRENT refreshes only this
        // message's intent; FLAG_IMMUTABLE satisfies the explicit mutability flag required on
        // recent Android versions.
        pendingIntent =
            PendingIntent.getActivity(mContext, uniqueID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        return pendingIntent
    }

    /**
     * Read-modify-write of the stored log. For example, a stored log with entry A and a new
     * message id B is saved as the list [A, B]. This method only ever appends entries.
     */
    private fun savePushLogs(messageID: String?, timeMillis: Long) {

        pusLogList.clear()

        val currentPushLog = PushLogItem(messageID, true, timeMillis,  null, null)

        val p = SecurePref.getInstance(mContext).getStringValue(PUSH_LOG)

        if (p.isNotEmpty()) {

            // The stored string must be JSON that deserializes to PushLogsRequest; a null
            // notifications list is treated as empty.
            val savedPushLogsRequest = WebService.HttpConstants.fromJson(
                p,
                PushLogsRequest::class.java
            ) as PushLogsRequest

            val notifications = savedPushLogsRequest.notifications
            if (notifications != null) {
                for (item in notifications) {
                    pusLogList.add(item)
                }
            }
        }

        pusLogList.add(currentPushLog)

        val mPushLogsRequest = PushLogsRequest(pusLogList)

        val jsonCurrentPushLog = WebService.HttpConstants.toJsonString(mPushLogsRequest)

        Log.e(TAG, "Current saved delivered Push Info: $jsonCurrentPushLog")

        // The whole list is written back, replacing the previous PUSH_LOG value.
        SecurePref.getInstance(mContext).setSharedValue(PUSH_LOG, jsonCurrentPushLog)

    }

    /**
     * Builds a button intent like getPendingIntent but carries the action and target plus the
     * optional sym data instead of click_action and video.
     */
    private fun getNotificationActionPendingIntent(action: Actions, dataPayLoadMap: Map<String, String?>): PendingIntent {

        val messageID = dataPayLoadMap[dataPayLoadMessageID]

        savePushLogs(messageID, System.currentTimeMillis())

        var pendingIntent: PendingIntent

        var intent = Intent()

        // Any exception, including one from class loading or sym parsing, is swallowed silently
        // and leaves the intent only partly filled.
        try {

            val mBundle = Bundle()

            if (mRedirectClass != null) {
                val realActivity = Class.forName(mRedirectClass!!)
                intent = Intent(mContext, realActivity)
            }

            mBundle.putString(PUSH_BUTTON_ACTION, action.action)
            mBundle.putString(PUSH_BUTTON_ACTION_TARGET, action.target)

            // The sym value is JSON parsed into Sym; its id and dispSym go into separate extras.
            val symJson = dataPayLoadMap[dataPayLoadSymbol]

            if (symJson != null) {
                val sym = WebService.HttpConstants.fromJson<Sym> (
                    symJson,
                    object : TypeToken<Sym?>() {}.type
                )
                mBundle.putString(
                    PUSH_DISP_SYM_ID,
                    sym.id
                )
                mBundle.putString(
                    PUSH_DISP_SYM,
                    sym.dispSym
                )
            }

            mBundle.putString(MESSAGE_ID, messageID)
            mBundle.putLong(DELIVERED_AT, System.currentTimeMillis())

            intent.putExtras(mBundle)

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            if (clearStackOnClick) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        } catch (ex: Exception) {
        }

        // Each button gets a fresh random request code, so FLAG_UPDATE_CURRENT does not make
        // buttons of the same message overwrite each other's extras.
        pendingIntent =
            PendingIntent.getActivity(mContext, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        return pendingIntent
    }

    /**
     * Returns null on any IOException, which covers malformed URLs and failed connections.
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private fun getBitmapFromURL(strURL: String): Bitmap? {

        try {
            val connection = URL(strURL).openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream

                // use closes the input stream, and the finally block disconnects even when
                // decoding throws.
                return input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            return null
        }
    }

    private fun convertBitmapToString(bitmap: Bitmap): String {

        val stream = ByteArrayOutputStream()

        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

        val encodeByte = stream.toByteArray()

        // Base64.DEFAULT inserts line breaks, which Base64.decode with DEFAULT in
        // convertStringToBitmap accepts.
        return Base64.encodeToString(encodeByte, Base64.DEFAULT)
    }

    private fun convertStringToBitmap(imageString: String): Bitmap {

        val decodedString = Base64.decode(imageString, Base64.DEFAULT)

        // Decodes the full byte array produced by the Base64 step.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

}
