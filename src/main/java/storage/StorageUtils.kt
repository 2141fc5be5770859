/*
 * Resolves per-instance storage names, wraps the AES-256-GCM string cipher and deletes encrypted
 * storage. Each name resolver returns a fixed constant when the instance's enabledFlag is set, and
 * otherwise the matching prefix followed by the instance id. The plain or encrypted variant is
 * chosen from the remote encryption flag or from a shared pref state. encrypt and decrypt turn any
 * cipher failure into a CryptoException, while the clear and delete helpers log and swallow their
 * errors.
 */
package storage

import cipher.CipherHelper
import crypto.CryptoException
import cipher.CipherAlgorithm
import cipher.ResultStatus
import android.content.Context
import android.content.SharedPreferences
import app.config.DatabaseManager
import app.sdk.InstanceConfig
import app.sdk.SdkInstance
import config2.StorageEncryptionConfig
import config2.StorageSecurityConfig
import encryption.SharedPrefState
import kotlin.text.Charsets

/**
 * Example: with enabledFlag false and instance id "abc", the result is DATABASE_NAME_PREFIX +
 * "abc"; with enabledFlag true, it is DATABASE_NAME for any id.
 */
fun getPlainDatabaseName(instanceMeta: InstanceConfig) = if (instanceMeta.enabledFlag) DATABASE_NAME
else DATABASE_NAME_PREFIX + instanceMeta.instanceId

/**
 * Chooses between the encrypted and plain database names from the remote encryption flag, so the
 * name follows that flag's current value.
 */
fun getDatabaseName(sdkInstance: SdkInstance): String {
    return if (sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled)
        getEncryptedDatabaseName(sdkInstance.instanceMeta)
    else
        getPlainDatabaseName(sdkInstance.instanceMeta)
}

fun getPrefName(instanceMeta: InstanceConfig) = if (instanceMeta.enabledFlag) PREF_NAME
else PREF_NAME_PREFIX + instanceMeta.instanceId

fun getEncryptedPrefName(instanceMeta: InstanceConfig) = if (instanceMeta.enabledFlag) ENCRYPTED_PREF_NAME
else ENCRYPTED_PREF_NAME_PREFIX + instanceMeta.instanceId

fun getEncryptedDatabaseName(instanceMeta: InstanceConfig) = if (instanceMeta.enabledFlag) ENCRYPTED_DATABASE_NAME
else ENCRYPTED_DATABASE_NAME_PREFIX + instanceMeta.instanceId

/**
 * Only NON_ENCRYPTED maps to the plain file; every other state, such as ENCRYPTED_V1 or
 * ENCRYPTED_V2, shares the encrypted file name.
 */
fun getSharedPrefName(instanceMeta: InstanceConfig, sharedPrefState: SharedPrefState) = when (sharedPrefState) {
    SharedPrefState.NON_ENCRYPTED -> {
        getPrefName(instanceMeta)
    }

    else -> {
        getEncryptedPrefName(instanceMeta)
    }
}

/**
 * Follows the same rule as the name resolvers: a fixed key when enabledFlag is set, otherwise that
 * key with an underscore and the instance id appended.
 */
fun getSharedPrefKey(sdkInstance: SdkInstance): String {
    return if (sdkInstance.instanceMeta.enabledFlag) "MoEngageSharedPrefKey"
    else "MoEngageSharedPrefKey_${sdkInstance.instanceMeta.instanceId}"
}

/**
 * Passes data through unchanged when encryption is off. When it is on, a cipher failure reaches
 * the caller as a CryptoException.
 */
fun encryptIfEnabled(context: Context, sdkInstance: SdkInstance, data: String): String {
    return if (sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled) {
        encrypt(context, sdkInstance, data)
    } else {
        data
    }
}

/**
 * Same rule for reads: with the flag on, data is always decrypted, and a failure throws
 * CryptoException.
 */
fun decryptIfEnabled(context: Context, sdkInstance: SdkInstance, data: String): String {
    return if (sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled) {
        decrypt(context, sdkInstance, data)
    } else {
        data
    }
}

/**
 * The common file name carries no instance id, so every instance shares this one file.
 */
fun getCommonPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE)
}

fun getPreferencesByName(context: Context, name: String): SharedPreferences {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

/**
 * Deletes the encrypted prefs before the encrypted database. Each helper catches its own errors,
 * so a failed prefs deletion still lets the database deletion run.
 */
internal fun clearEncryptedStorage(context: Context, sdkInstance: SdkInstance) {
    try {
        sdkInstance.logger.log {
            "$TAG clearEncryptedStorage(): will clear storage"
        }

        clearEncryptedSharedPreferences(context, sdkInstance)
        deleteEncryptedDatabase(context, sdkInstance)

        sdkInstance.logger.log {
            "$TAG clearEncryptedStorage(): completed"
        }
    } catch (e: Throwable) {
        sdkInstance.logger.log(
            1,
            e
        ) {
            "$TAG clearEncryptedStorage(): "
        }
    }
}

private fun clearEncryptedSharedPreferences(context: Context, sdkInstance: SdkInstance) {
    try {
        sdkInstance.logger.log {
            "$TAG clearEncryptedSharedPreferences(): clearing shared preferences"
        }

        val encryptedSharedPrefsName = getEncryptedPrefName(sdkInstance.instanceMeta)
        sdkInstance.logger.log {
            "$TAG clearEncryptedSharedPreferences(): deleting shared preferences : $encryptedSharedPrefsName"
        }

        deleteSharedPreferences(context, encryptedSharedPrefsName)
    } catch (e: Throwable) {
        sdkInstance.logger.log(
            1,
            e
        ) {
            "$TAG clearEncryptedSharedPreferences(): "
        }
    }
}

/**
 * The boolean result of Context.deleteDatabase is discarded, so a missing database is not
 * reported.
 */
fun deleteDatabase(context: Context, databaseName: String) {
    context.deleteDatabase(databaseName)
}

/**
 * Context.deleteSharedPreferences needs API level 24 or higher; its boolean result is discarded.
 */
fun deleteSharedPreferences(
    context: Context,
    name: String,
) {
    context.deleteSharedPreferences(name)
}

internal fun deleteEncryptedDatabase(
    context: Context,
    sdkInstance: SdkInstance
) {
    try {
        sdkInstance.logger.log {
            "$TAG deleteEncryptedDatabase(): deleting encrypted storage"
        }

        // Builds an instance with encryption forced on to resolve the encrypted database name
        val databaseManager = DatabaseManager(sdkInstance.instanceMeta.instanceId)
        databaseManager.storageSecurityConfig =
            StorageSecurityConfig(StorageEncryptionConfig(true))
        val encryptedSdkInstance = SdkInstance(sdkInstance.instanceMeta, databaseManager, sdkInstance.remoteConfig)
        val encryptedDatabaseName = getEncryptedDatabaseName(encryptedSdkInstance.instanceMeta)

        deleteDatabase(context, encryptedDatabaseName)

        sdkInstance.logger.log {
            "$TAG deleteEncryptedDatabase(): completed"
        }
    } catch (e: Throwable) {
        sdkInstance.logger.log(1, e) {
            "$TAG deleteEncryptedDatabase(): "
        }
    }
}

/**
 * Fetches the key on every call and uses its UTF-8 bytes as the AES-256-GCM key. A FAILURE status
 * and a null or blank result both throw CryptoException, so callers never receive an empty string.
 */
internal fun encrypt(context: Context, sdkInstance: SdkInstance, data: String): String {
    val encryptionKey = KeyProvider().getKey(context, sdkInstance)
    val result = CipherHelper.encrypt(
        CipherAlgorithm.AES_256_GCM,
        encryptionKey.toByteArray(Charsets.UTF_8),
        data
    )
    when (result.status) {
        ResultStatus.FAILURE -> throw CryptoException("Encryption failed.")
        else -> {
            if (result.value.isNullOrBlank()) {
                throw CryptoException("Encryption failed.")
            }
            return result.value
        }
    }
}

/**
 * Uses the same key derivation as encrypt, so data decrypts only with the key that encrypted it. A
 * successful result that is blank is still reported as a failure.
 */
internal fun decrypt(context: Context, sdkInstance: SdkInstance, data: String): String {
    val encryptionKey = KeyProvider().getKey(context, sdkInstance)
    val result = CipherHelper.decrypt(
        CipherAlgorithm.AES_256_GCM,
        encryptionKey.toByteArray(Charsets.UTF_8),
        data
    )
    when (result.status) {
        ResultStatus.FAILURE -> throw CryptoException("Decryption failed.")
        else -> {
            if (result.value.isNullOrBlank()) {
                throw CryptoException("Decryption failed.")
            }
            return result.value
        }
    }
}

private val TAG = "Core_StorageUtils"

/**
 * Fixed names are used when enabledFlag is set; otherwise each _PREFIX constant is followed by the
 * instance id.
 */
const val PREF_NAME = "pref_moe"

const val PREF_NAME_PREFIX = "pref_moe_"

const val ENCRYPTED_PREF_NAME = "pref_moe_encrypted"

const val ENCRYPTED_PREF_NAME_PREFIX = "pref_moe_encrypted_"

/**
 * Single file for all instances, reached through getCommonPreferences.
 */
const val COMMON_PREF_NAME = "pref_moe_common"

const val DATABASE_NAME = "MOEInteractions"

const val DATABASE_NAME_PREFIX = "MOEInteractions_"

/**
 * Read by getEncryptedDatabaseName, which deleteEncryptedDatabase also calls.
 */
const val ENCRYPTED_DATABASE_NAME = "MOEInteractions_Encrypted"

const val ENCRYPTED_DATABASE_NAME_PREFIX = "MOEInteractions_Encrypted_"
