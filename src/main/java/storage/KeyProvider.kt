package storage

import android.content.Context
import app.sdk.SdkInstance
import core.storage.StorageKeys
import java.security.SecureRandom

/**
 * The AES-256 key of an instance's stored data: 32 random characters, made once and kept in the
 * common (never encrypted) preferences.
 */
internal class KeyProvider {

    fun getKey(context: Context, sdkInstance: SdkInstance): String {
        val preferences = getCommonPreferences(context)
        val prefKey = "${StorageKeys.dataEncryptionKey}_${sdkInstance.instanceMeta.instanceId}"
        synchronized(KeyProvider::class.java) {
            preferences.getString(prefKey, null)?.let { return it }
            val random = SecureRandom()
            val key = (1..32).map { KEY_CHARACTERS[random.nextInt(KEY_CHARACTERS.length)] }.joinToString("")
            preferences.edit().putString(prefKey, key).commit()
            return key
        }
    }

    private companion object {
        const val KEY_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
