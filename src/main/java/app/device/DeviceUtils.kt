package app.device

import android.os.Handler
import android.os.Looper
import app.account.AccountMeta
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import core.device.AnalyticsController
import storage.encrypted.EncryptedStorageManager
import java.util.UUID

/**
 * Device and instance helpers shared across the SDK.
 */
object DeviceUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }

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
}
