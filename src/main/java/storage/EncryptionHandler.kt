/*
 * Brings the on-disk encryption state of SDK storage in line with the remote encryption setting.
 * It reads the saved storage state and shared pref state from the common storage repository,
 * filling a missing pref state through resolveSharedPrefState. It then takes at most one action:
 * clear encrypted storage, move plain prefs into encrypted ones, or bring encrypted prefs up to
 * ENCRYPTED_V2. storeCurrentState then saves the target state so the next run compares against it.
 */
package storage

import android.content.Context
import app.sdk.SdkInstance
import encryption.SharedPrefState
import encryption.StorageEncryptionState
import markers.FallbackMarker
import annotation.PublicApi

internal class EncryptionHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) {

    private val tag = "Core_EncryptionHandler"

    /**
     * Returns the saved shared pref state, or derives one from the storage encryption state when none was saved.
     */
    @FallbackMarker
    fun resolveSharedPrefState(savedState: SharedPrefState?, isStorageEncrypted: Boolean): SharedPrefState {
        // Example: with no saved state and storage marked encrypted, the result is ENCRYPTED_V1,
        // which setUpStorage then migrates to ENCRYPTED_V2 while encryption stays enabled.
        return savedState ?: if (isStorageEncrypted) {
            SharedPrefState.ENCRYPTED_V1
        } else {
            SharedPrefState.NON_ENCRYPTED
        }
    }

    @PublicApi
    internal fun setUpStorage() {
        // Any failure, including one from a migration or deletion, is logged and swallowed.
        // Because storeCurrentState runs after the actions, a failure before it leaves the old
        // saved state in place.
        try {
            sdkInstance.logger.log {
                "$tag setUpStorage(): "
            }

            val accountId = sdkInstance.instanceMeta.instanceId
            val repository = StorageProvider.getCommonStorageRepository()
            val encryptionVersion = repository.getStorageEncryptionState(context, accountId)
            val sharedPrefEncryptionVersion = resolveSharedPrefState(
                repository.getSharedPrefState(context, accountId),
                encryptionVersion == StorageEncryptionState.ENCRYPTED
            )

            val shouldEncryptStorage = sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled

            sdkInstance.logger.log {
                "$tag setUpStorage(): " +
                    "Storage encryption: " +
                    "saved storageEncryptionState : $encryptionVersion, " +
                    "sharedPrefEncryptionVersion = $sharedPrefEncryptionVersion, " +
                    "shouldEncryptStorage: $shouldEncryptStorage"
            }

            when {
                // Branches are checked in order and at most one runs. When the target already
                // matches the saved state (disabled with NON_ENCRYPTED, or enabled with ENCRYPTED
                // and ENCRYPTED_V2 prefs), nothing migrates and only the state is stored.
                !shouldEncryptStorage && encryptionVersion == StorageEncryptionState.ENCRYPTED -> {
                    sdkInstance.logger.log {
                        "$tag setUpStorage(): disabling storage encryption "
                    }
                    onStorageEncryptionDisabled(context, sdkInstance, sharedPrefEncryptionVersion)
                }
                shouldEncryptStorage && encryptionVersion == StorageEncryptionState.NON_ENCRYPTED -> {
                    sdkInstance.logger.log {
                        "$tag setUpStorage(): enabling storage encryption "
                    }
                    onStorageEncryptionEnabled(context, sdkInstance)
                }
                // Storage is already encrypted but the prefs are in any state other than
                // ENCRYPTED_V2, such as ENCRYPTED_V1, so they are migrated from that resolved
                // state.
                shouldEncryptStorage && encryptionVersion == StorageEncryptionState.ENCRYPTED
                    && sharedPrefEncryptionVersion != SharedPrefState.ENCRYPTED_V2 -> {
                    sdkInstance.logger.log {
                        "$tag setUpStorage(): migrating shared pref "
                    }
                    SharedPrefMigrator(context, sdkInstance)
                        .migrateFromState(sharedPrefEncryptionVersion)
                }
            }

            // Saves the target rather than the previous state. Enabled stores ENCRYPTED with
            // ENCRYPTED_V2 and disabled stores NON_ENCRYPTED for both, so a completed migration is
            // not repeated on the next run.
            storeCurrentState(
                storageEncryptionState = if (sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled) {
                    StorageEncryptionState.ENCRYPTED
                } else {
                    StorageEncryptionState.NON_ENCRYPTED
                },
                sharedPrefState = if (sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled) {
                    SharedPrefState.ENCRYPTED_V2
                } else {
                    SharedPrefState.NON_ENCRYPTED
                }
            )

            sdkInstance.logger.log {
                "$tag setUpStorage(): storage setup completed "
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag setUpStorage() "
            }
        }
    }

    /**
     * Handles the plain-to-encrypted switch; the migrator starts from NON_ENCRYPTED here, whatever
     * shared pref state was resolved.
     */
    private fun onStorageEncryptionEnabled(
        context: Context,
        sdkInstance: SdkInstance
    ) {
        sdkInstance.logger.log {
            "$tag onStorageEncryptionEnabled() : Storage Encryption is enabled, will encrypt stored data"
        }
        SharedPrefMigrator(context, sdkInstance).migrateFromState(SharedPrefState.NON_ENCRYPTED)
    }

    /**
     * The shared pref state is only logged; clearEncryptedStorage deletes this instance's
     * encrypted prefs file and encrypted database whatever that state is.
     */
    private fun onStorageEncryptionDisabled(context: Context, sdkInstance: SdkInstance, sharedPrefState: SharedPrefState) {
        sdkInstance.logger.log {
            "$tag onStorageEncryptionDisabled() : " +
                "Storage Encryption is disabled, will clear the shared pref: $sharedPrefState"
        }
        clearEncryptedStorage(context, sdkInstance)
    }

    /**
     * Writes both states under this instance id, the storage state first.
     */
    @FallbackMarker
    fun storeCurrentState(
        storageEncryptionState: StorageEncryptionState,
        sharedPrefState: SharedPrefState,
    ) {
        sdkInstance.logger.log {
            "$tag storeCurrentState(): "
        }

        val repository = StorageProvider.getCommonStorageRepository()
        val accountId = sdkInstance.instanceMeta.instanceId
        repository.storeStorageEncryptionState(context, accountId, storageEncryptionState)
        repository.storeSharedPrefState(context, accountId, sharedPrefState)
    }
}
