/*
 * Keeps a single CommonStorageRepository for all instances; it reads and writes each account's
 * encryption and preference states in the common preferences, under shared keys suffixed with the
 * account id.
 */
package storage

import android.content.Context
import core.storage.StorageKeys
import encryption.SharedPrefState
import encryption.StorageEncryptionState

/**
 * Storage shared by all instances.
 */
internal object StorageProvider {

    private val commonStorageRepository = CommonStorageRepository()

    fun getCommonStorageRepository(): CommonStorageRepository = commonStorageRepository
}

/**
 * The storage state of each account (instance), kept in the common preferences.
 */
internal class CommonStorageRepository {

    /**
     * With nothing stored the state is NON_ENCRYPTED; a stored name that matches no constant makes
     * valueOf throw.
     */
    fun getStorageEncryptionState(context: Context, accountId: String): StorageEncryptionState =
        getCommonPreferences(context).getString("${StorageKeys.isStorageEncryptionEnabledKey}_$accountId", null)
            ?.let(StorageEncryptionState::valueOf) ?: StorageEncryptionState.NON_ENCRYPTED

    fun storeStorageEncryptionState(context: Context, accountId: String, state: StorageEncryptionState) {
        // commit writes the change before returning, so a read straight afterwards sees the new
        // state.
        getCommonPreferences(context).edit()
            .putString("${StorageKeys.isStorageEncryptionEnabledKey}_$accountId", state.name).commit()
    }

    /**
     * Unlike the encryption state, this returns null when nothing is stored for the account.
     */
    fun getSharedPrefState(context: Context, accountId: String): SharedPrefState? =
        getCommonPreferences(context).getString("${StorageKeys.corePrefStateKey}_$accountId", null)
            ?.let(SharedPrefState::valueOf)

    fun storeSharedPrefState(context: Context, accountId: String, state: SharedPrefState) {
        getCommonPreferences(context).edit()
            .putString("${StorageKeys.corePrefStateKey}_$accountId", state.name).commit()
    }
}
