package app.device

import android.app.PendingIntent
import android.app.UiModeManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import app.account.AccountMeta
import app.log.Logger
import app.sdk.DeviceType
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import core.device.AnalyticsController
import storage.encrypted.EncryptedStorageManager
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Device and instance helpers shared across the SDK.
 */
object DeviceUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }

    /** A JSON object's entries as a map. */
    @JvmStatic
    fun extractKeyValues(json: JSONObject): Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }

    @JvmStatic
    fun jsonToPairs(json: JSONObject?): List<Pair<String, Any>> = json?.let { extractKeyValues(it).toList() } ?: emptyList()

    fun getPendingIntentFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    fun getActivityPendingIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, getPendingIntentFlags())

    @JvmStatic
    fun getAccountMeta(sdkInstance: SdkInstance): AccountMeta = AccountMeta(sdkInstance.instanceMeta.instanceId)

    /**
     * The id of this app install for the instance.
     */
    @JvmStatic
    fun getDeviceId(sdkInstance: SdkInstance): String =
        AnalyticsController.getStorageController(AnalyticsController.applicationContext, sdkInstance).uniqueId

    @JvmStatic
    fun generateBatchId(): String = UUID.randomUUID().toString()

    /**
     * The optional SDK modules found on the class path.
     */
    @JvmStatic
    fun getIntegratedModules(): List<ModuleInfo> = EncryptedStorageManager.getModuleInfo()

    /**
     * False for text that only stands for a missing value.
     */
    @JvmStatic
    fun isValidStringValue(value: String): Boolean =
        value.isNotBlank() && !value.trim().equals("null", true) && !value.trim().equals("undefined", true)

    /**
     * A TV by its UI mode, a tablet by its smallest width (600dp), else a mobile.
     */
    fun getDeviceInfo(context: Context): DeviceType = when {
        (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
        context.resources.configuration.smallestScreenWidthDp >= 600 -> DeviceType.TABLET
        else -> DeviceType.MOBILE
    }

    fun hasNotificationPermission(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * False when the device has no web view package or it is disabled.
     */
    fun isWebViewAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

    /**
     * [target] with [extras] added as query parameters.
     */
    fun buildDeepLinkUri(target: String, extras: Map<String, Any>): Uri =
        Uri.parse(target).buildUpon().apply { extras.forEach { appendQueryParameter(it.key, it.value.toString()) } }.build()

    fun copyToClipboard(context: Context, text: String, label: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /**
     * The classes in-app images need besides those of their image library.
     */
    fun getRequiredClasses(): List<String> = listOf("com.bumptech.glide.Glide")

    fun logJsonArray(tag: String, jsonArray: JSONArray) {
        Logger.print { "$tag ${jsonArray.toString(2)}" }
    }
}
