package storage.encrypted

import android.content.Context
import android.content.SharedPreferences
import app.log.Logger
import app.sdk.InstanceConfig
import app.sdk.ModuleInfo
import com.moengage.core.internal.storage.encrypted.EncryptedStorageHandler

/**
 * Holds an optional handler. When its class cannot be loaded, getEncryptedPreferences returns null
 * and getModuleInfo returns an empty list.
 */
internal object EncryptedStorageManager {

    private val tag = "Core_EncryptedStorageManager"

    private var handler: EncryptedStorageHandler? = null

    /**
     * Loads the [EncryptedStorageHandler] from an external module.
     * This method uses reflection to instantiate the handler.
     * In case the module is not found, a message is logged and no handler is set.
     */
    init {
        loadHandler()
    }

    fun loadHandler() {
        try {
            // Any Throwable, including a failed cast, leaves handler unchanged, so a repeated call
            // keeps an earlier successful handler.
            handler = Class.forName("com.moengage.core.storage.encrypted.internal.EncryptedStorageHandlerImpl").newInstance()
                as EncryptedStorageHandler
        } catch (e: Throwable) {
            Logger.print(3) { handlerNotFoundMessage() }
        }
    }

    fun getEncryptedPreferences(context: Context, instanceMeta: InstanceConfig): SharedPreferences? {
        return handler?.getEncryptedSharedPreference(context, instanceMeta)
    }

    internal fun getModuleInfo(): List<ModuleInfo> {
        return handler?.getModuleInfo() ?: emptyList()
    }

    private fun handlerNotFoundMessage() = "$tag loadHandler() : Encrypted Storage module not found."
}
