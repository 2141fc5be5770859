/*
 * Turns incoming cloud messages into notifications and re-registers the device when its token
 * changes. Each message first loads display settings (large icon, group id, target activity class,
 * title color) from SecurePref, and then triggerNotification takes over. It posts the data map to
 * a shared LiveData, hands it to any external displayer whose check accepts it, and builds its own
 * notification only when push_from carries the publisher marker. For such pushes, the tap target
 * and each action button get a PendingIntent that opens the stored activity with message extras,
 * and building each one appends a delivery record to the push log.
 */
package com.example.sbi_capital_securities

import app.trigger2.PlotlinePush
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
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.reflect.TypeToken
import com.brivibex.network.webservice.WebService
import com.brivibex.push.model.request.PushLogItem
import com.brivibex.push.model.request.PushLogsRequest
import com.brivibex.push.utils.SecurePref
import com.brivibex.push.utils.ShieldPush
import push.fcm.PushDisplayer
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.portfolio.Actions
import app.portfolio.SymbolRef
import payload.MoEPayloadChecker
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class MyFirebaseMessagingService : FirebaseMessagingService() {
    lateinit var mContext: Context

    companion object{
        /**
         * Keys read from SecurePref, or used as intent extras, that must match the names the rest
         * of the app uses for the same values.
         */
        const val PROJECT_APP_VERSION_KEY = "PROJECT_APP_VERSION"
        const val GROUP_ID_KEY = "GROUP_ID"
        const val PUSH_TITLE_CUSTOM_ACTION_COLOR_KEY = "PUSH_CUSTOM_TITLE_ACTION_COLOR"

        /**
         * Shield push keys
         */
        const val SHIELD_PUSH_USER_KEY = "SHIELD_PUSH_USER"
        const val SHIELD_PUSH_USER_STATE_KEY = "SHIELD_PUSH_USER_STATE"
        const val SHIELD_PUSH_USER_TYPE_KEY = "SHIELD_PUSH_USER_TYPE"
        const val SHIELD_PUSH_REG_URL_KEY = "SHIELD_PUSH_REG_URL"


        const val MESSAGE_ID_KEY = "MESSAGE_ID"
        const val PUSH_CLICK_ACTION_KEY = "PUSH_CLICK_ACTION"
        const val PUSH_BUTTON_ACTION_KEY = "PUSH_BUTTON_ACTION"
        const val PUSH_BUTTON_ACTION_TARGET_KEY = "PUSH_BUTTON_ACTION_TARGET"
        const val PUSH_DISP_SYM_KEY = "PUSH_DISP_SYM"
        const val PUSH_DISP_SYM_ID_KEY = "PUSH_DISP_SYM_ID"
        const val FCM_NOTIFICATION_SOUND_KEY = "FCM_NOTIFICATION_SOUND"

        const val DELIVERED_AT_KEY = "DELIVERED_AT"
        const val DATE_TIME_KEY = "DATE_TIME"
        const val SMALL_ICON_KEY = "SMALL_ICON"
        const val LARGE_ICON_KEY = "LARGE_ICON"

        const val PUSH_LOG_KEY = "PUSH_LOG"
        const val VIDEO_LINK_KEY = "VIDEO_LINK"
        const val REDIRECT_CLASS_KEY = "REDIRECT_CLASS"
        /**
         * When true, tapped intents also get NEW_TASK and CLEAR_TASK, so the target activity
         * starts in a fresh task instead of only being brought to the front.
         */
        var debugIntentFlags =false
    }

    /**
     * local values
     */
    var mLargeIcon:String = ""
    /**
     * Replaced on every message by the stored GROUP_ID; triggerNotification falls back to its own
     * default when the stored value is null or empty.
     */
    var mGroupID:String = "com.brivibex.push"

    /**
     * Keys looked up in the FCM data map; they must match the field names the sender puts in the
     * payload.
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
     * Marker that push_from must contain for this service to build and post its own notification.
     */
    val dataPayLoadPushFromVal = "MSIL_PUBLISHER"

    val TAG = MyFirebaseMessagingService::class.java.simpleName

    /**
     * Fully qualified activity class name loaded by reflection when building tap and button
     * intents; null leaves those intents without a component.
     */
    var mRedirectClass: String? = null
    /**
     * Color from SecurePref, applied with setColorized to the posted notification.
     */
    var mPushTitleColor:Int = 0



    /**
     * Encodes a bitmap as lossless PNG bytes in Base64 text; convertStringToBitmap reverses it,
     * and it is how LARGE_ICON is decoded from its stored string.
     */
    fun convertBitmapToString(bitmap: Bitmap): String{
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val bytes: ByteArray = outputStream.toByteArray()
        val encodedString: String = Base64.encodeToString(bytes, Base64.DEFAULT)
        return encodedString
    }

    /**
     * Returns null when the decoded bytes are not a recognizable image; Base64.decode throws
     * IllegalArgumentException on malformed input.
     */
    fun convertStringToBitmap(encodedString: String): Bitmap?{
        val decodeBytes: ByteArray = Base64.decode(encodedString, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.size)
    }

    /**
     * Downloads an image on the calling thread; the message callback thread is not the main
     * thread, so the blocking fetch is allowed there.
     */
    fun getBitmapFromURL(strURL: String): Bitmap?{
        return try {
            val url = URL(strURL)
            val connection= url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input: InputStream = connection.inputStream
                // use closes the stream and finally disconnects, so the connection is released
                // whether decoding succeeds or not.
                input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        }catch(e:IOException){
            null
        }
    }

    /**
     * Decodes the Base64 LARGE_ICON value read from SecurePref in onMessageReceived; null while
     * none is stored (before shieldInit), and the notification then has no large icon.
     */
    fun getLargeIcon():Bitmap?{
        return convertStringToBitmap(mLargeIcon)
    }

    fun getNotificationSoundUri(uriValue:String): Uri {

        var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val identifier = resources.getIdentifier(uriValue, "raw", packageName)

        // getIdentifier returns 0 when no raw resource has that name.
        if (identifier != 0) {
            soundUri = Uri.parse("android.resource://${packageName}/raw/$uriValue")
        }
        return soundUri
    }

    /**
     * Builds the tap action for one notification; notificationId is used as the request code, so
     * each notification keeps its own extras under FLAG_UPDATE_CURRENT instead of overwriting
     * another's.
     */
    fun getPendingIntent(messageId: String?,args: MutableMap<String, String>,notificationId:Int): PendingIntent {


        val date = System.currentTimeMillis()
        // Logs the delivery when the notification is built, not when it is tapped.
        savePushLogs(messageId, date)

        var intent: Intent = Intent()
        val bundle = Bundle()

        try {

            // Activity to launch, stored in SecurePref
            val redirect = mRedirectClass
            if (redirect != null) {
                // If the class cannot be loaded, the exception skips every step below, and the
                // PendingIntent wraps a bare Intent with no extras.
                val clazz: Class<*> = Class.forName(redirect)
                intent = Intent(mContext, clazz)
            }

            // Incoming click action
            args[clickAction]?.let {
                if(it.isNotEmpty()){
                    bundle.putString("PUSH_CLICK_ACTION", it)
                }
            }

            // Incoming video link
            args[dataPayLoadVideoLink]?.let {
                if(it.isNotEmpty()){
                    bundle.putString(VIDEO_LINK_KEY, it)
                }
            }

            // DELIVERED_AT is stamped separately from the logged time, so the two can differ by a
            // few milliseconds.
            bundle.putString("MESSAGE_ID",messageId)
            bundle.putLong("DELIVERED_AT",System.currentTimeMillis())
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            if(debugIntentFlags){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

        } catch (exp: java.lang.Exception) {
            println("FirebaseMessagingService getPendingIntent Exception message : " + exp.message)
            println("FirebaseMessagingService getPendingIntent Exception Stacktrace : " + exp.stackTrace)
        }

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        return PendingIntent.getActivity(mContext,notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    }

    /**
     * Builds one action button's intent and appends one more push-log entry, so a message with two
     * actions records three deliveries including the tap intent's.
     */
    fun createButtonPendingIntent(actions:Actions,args: MutableMap<String, String>): PendingIntent {

        val messageId = args[dataPayLoadMessageID]

        savePushLogs(messageId, System.currentTimeMillis())

        var intent: Intent = Intent()
        val bundle = Bundle()

        try {

            // Activity to launch, stored in SecurePref
            val redirect = mRedirectClass
            if (redirect != null) {
                val clazz: Class<*> = Class.forName(redirect)
                intent = Intent(mContext, clazz)
            }

            bundle.putString(PUSH_BUTTON_ACTION_KEY,actions.action)
            bundle.putString(PUSH_BUTTON_ACTION_TARGET_KEY,actions.target)

            // sym holds a JSON object parsed into SymbolRef; a parse failure aborts the try, so
            // the bundle, including the action extras, is never attached.
            args[dataPayLoadSymbol]?.let {
                val displaySuperType: Type = object : TypeToken<SymbolRef>() {}.type
                val symbolRef: SymbolRef = WebService.HttpConstants.fromJson(it, displaySuperType)
                bundle.putString("PUSH_DISP_SYM_ID",symbolRef.id)
                bundle.putString("PUSH_DISP_SYM",symbolRef.dispSym)
            }

            bundle.putString("MESSAGE_ID",messageId)
            bundle.putLong("DELIVERED_AT",System.currentTimeMillis())
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            if(debugIntentFlags){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

        } catch (e: java.lang.Exception) {

        }

        // A random request code keeps each button's PendingIntent distinct, so buttons of one
        // notification don't overwrite each other's extras under FLAG_UPDATE_CURRENT.
        return PendingIntent.getActivity(mContext,UUID.randomUUID().hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Scratch list reused by savePushLogs; it is cleared on each call, so it never carries entries
     * between calls.
     */
    val pusLogList:ArrayList<PushLogItem> = arrayListOf()

    /**
     * mContext must be set before triggerNotification, because savePushLogs and the PendingIntent
     * builders read this lateinit field and would throw if it were uninitialized.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        println("onMessageReceived called!")
        mContext = this@MyFirebaseMessagingService
        /**
         * Registering custom values
         */
        mLargeIcon = SecurePref.getInstance(mContext).getStringValue(LARGE_ICON_KEY)
        mGroupID = SecurePref.getInstance(mContext).getStringValue(GROUP_ID_KEY)
        mRedirectClass = SecurePref.getInstance(mContext).getStringValue(REDIRECT_CLASS_KEY)
        mPushTitleColor = SecurePref.getInstance(mContext).getIntValue(PUSH_TITLE_CUSTOM_ACTION_COLOR_KEY)
        triggerNotification(remoteMessage)
    }

    /**
     * Re-registers the stored user with the new token only when user id, user type and
     * registration URL are all non-empty; otherwise the token is only logged.
     */
    override fun onNewToken(refreshToken: String) {
        Log.e(TAG, "onNewToken : $refreshToken")
        mContext = this
        /**
         * fetching push parameters
         */
        val userId = SecurePref.getInstance(mContext).getStringValue(SHIELD_PUSH_USER_KEY)
        val userType = SecurePref.getInstance(mContext).getStringValue(SHIELD_PUSH_USER_TYPE_KEY)
        val url = SecurePref.getInstance(mContext).getStringValue(SHIELD_PUSH_REG_URL_KEY)
        val appVersion = SecurePref.getInstance(mContext).getStringValue(PROJECT_APP_VERSION_KEY)

        if(userId!!.isNotEmpty()){
            if(userType!!.isNotEmpty()){
                if(url!!.isNotEmpty()){
                    val shieldPush = ShieldPush(mContext, SecurePref.getInstance(mContext).getStringValue("SHIELD_PUSH_APP_ID"))
                    shieldPush.register(userId,userType,url,appVersion!!)
                }
            }
        }
    }

    /**
     * Read-modify-write of the JSON push log: the stored list is parsed, one item is appended, and
     * the whole list is saved back. For example, two stored items become three; nothing here trims
     * the list.
     */
    fun savePushLogs(messageId:String?, time:Long){

        pusLogList.clear()

        val pushLog = PushLogItem(messageId, true, time, null, null)

        val pref =  SecurePref.getInstance(mContext)
        val pushLogString:String? = try {
            pref.getStringValue(PUSH_LOG_KEY)
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "", e)
            null
        }

        // A missing or empty stored value starts a new log containing only this item.
        if (pushLogString != null && pushLogString.isNotEmpty()) {


            try {
                val pushLogsRequest :PushLogsRequest= WebService.HttpConstants.fromJson(pushLogString,PushLogsRequest::class.java)
                pushLogsRequest.notifications?.run {
                    pusLogList.addAll(this)
                }
            } catch (e: Exception) {
                // If the stored JSON can't be parsed, the list holds only the new item, and that
                // replaces the stored log when it is saved.
                Log.e(TAG, e.message ?: "", e)
            }
        }

        pusLogList.add(pushLog)

        val pushLogsRequestToSave = PushLogsRequest(pusLogList)

        val pushLogsValue = WebService.HttpConstants.toJsonString(pushLogsRequestToSave)
        Log.e(TAG, "Current saved delivered Push Info: $pushLogsValue")

        pref.setSharedValue(PUSH_LOG_KEY, pushLogsValue)
    }

    /**
     * Builds and posts the notification. The notification payload title and body are set first,
     * and a publisher push overrides them with its data fields.
     */
    fun triggerNotification(remoteMessage: RemoteMessage) {

        // The stored group id may be null or empty, and it is used below as the channel name,
        // group id and notify tag.
        if(mGroupID.isNullOrEmpty()){
            mGroupID = "com.example.push.group"
        }

        mContext = this

        // A random id per message, so a new notification never replaces an earlier one.
        val notificationId = UUID.randomUUID().hashCode()

        val notificationManagerCompat = NotificationManagerCompat.from(mContext)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        /**
         * Initialize notification builder
         */
        val builder = NotificationCompat.Builder(mContext, "MSFPush")

        val bigTextStyle = NotificationCompat.BigTextStyle(builder)

        /**
         * verify with notification payload
         */
        remoteMessage.notification?.let {
            val notification: RemoteMessage.Notification = it
            builder.setContentTitle(notification.title).setContentText(notification.body)
            bigTextStyle.bigText(notification.body)
        }


        val data: MutableMap<String, String> = remoteMessage.data

        // postValue is used because this callback runs off the main thread; observers receive the
        // map on the main thread.
        ShieldPush.dataPayloadMutableLiveData.postValue(data)

        /**
         * MoEngage verifier for data payload only
         */
        val checker = MoEPayloadChecker.getInstance()
        val isMoENotification = checker.isMoEPayload(data)

        // The external displayers run independently of the publisher check, so one message can be
        // shown by them and also by this service.
        if (isMoENotification) {
            val displayer = PushDisplayer.getInstance()
            displayer.displayPush(
                applicationContext,
                data
            )
        }

        if (PlotlinePush.isPlotlineNotification(data)) {
            PlotlinePush.displayNotification(applicationContext, data)
        }

        /**
         * verify with data payload
         * boolean value return;
         * Publisher: "push_from" contains "MSIL_PUBLISHER"
         *
         */
        val isMSILPush = data[dataPayLoadPushFrom].toString().contains(dataPayLoadPushFromVal)

        val actionList: List<Actions>
        if (isMSILPush) {
            builder
                .setContentTitle(data[dataPayLoadTitle])
                .setContentText(data[dataPayLoadBody])
                .setContentIntent(getPendingIntent(data[dataPayLoadMessageID], data, notificationId))

            if (data[dataPayLoadActions] != null) {
                // actions holds a JSON array, with each element parsed into Actions and added as a
                // button with its own PendingIntent.
                val o1: Type = object : TypeToken<List<Actions>>() {}.type
                val actionValue = data[dataPayLoadActions].toString()
                actionList = WebService.HttpConstants.fromJson(actionValue, o1)
                actionList.let {
                    if(actionList.isNotEmpty()){
                        for (action in actionList){
                            builder.addAction(android.R.drawable.btn_default,action.title,createButtonPendingIntent(action,data))
                        }
                    }
                }
            }

            // Large icon
            data[dataPayLoadIcon]?.let {
                if(it.isNotEmpty()){
                    val url = it
                    val bitmap: Bitmap? = getBitmapFromURL(url)
                    builder.setLargeIcon(bitmap)
                }else{
                    val bitmap: Bitmap? = getLargeIcon()
                    builder.setLargeIcon(bitmap)
                }
            } ?: run {
                val bitmap: Bitmap? = getLargeIcon()
                builder.setLargeIcon(bitmap)
            }

            // Sound
            data[dataPayLoadSound]?.let {
                val soundUri: Uri? = ShieldPush.PushUtils.getSoundUri(mContext, it)
                builder.setSound(soundUri ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            } ?: run {builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))}

            // A present, non-empty image that downloads successfully sets BigPictureStyle; the
            // big-text style with the data body is applied only when the image key is absent.
            if (data[dataPayLoadPicture] != null) {
                // Image
                val url = data[dataPayLoadPicture]
                if(url!=null && url.isNotEmpty()){
                    val imageUrl: Bitmap? = getBitmapFromURL(url)
                    imageUrl?.let {
                        val bigPictureStyle = NotificationCompat.BigPictureStyle().bigPicture(imageUrl)
                        builder.setStyle(bigPictureStyle)
                    }
                }
            } else {
                builder.setStyle(bigTextStyle.bigText(data[dataPayLoadBody]))
            }

        }

        /**
         * Attach data if notification will be invoked
         */
        if(isMSILPush){

            builder
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_notification)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setColor(mPushTitleColor)
                .setColorized(true)

            /**
             * Version check
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Oreo Notification Channel is required for android O and above
                val notificationChannel = NotificationChannel(
                    "MSFPush",
                    mGroupID,
                    NotificationManager.IMPORTANCE_HIGH
                )
                // Configure Notification Channel
                notificationChannel.description = "Something!"
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.shouldShowLights()
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

                notificationChannel.enableVibration(true)
                notificationChannel.vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

                notificationChannel.enableLights(true)

                notificationChannel.setShowBadge(true)

                notificationChannel.setBypassDnd(false)

                // The group is registered before the channel refers to it, and the group name is
                // the same as its id.
                notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(
                        mGroupID,
                        mGroupID
                    )
                )
                notificationChannel.group = mGroupID
                builder.build().flags =  builder.build().flags or Notification.FLAG_AUTO_CANCEL

                notificationManager.createNotificationChannel(notificationChannel)
            }

            /**
             * Notification manager build
             */
            notificationManagerCompat.notify(
                mGroupID,
                notificationId,
                builder.build()
            )

        }
    }
}
