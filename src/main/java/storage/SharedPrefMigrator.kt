/*
 * Copies an instance's preferences from their current layout into the encrypted preferences, and
 * when leaving the plain layout copies its database into the encrypted database as well.
 * migrateFromState runs the preference step first and the database step after it. The database
 * step builds two views of the instance that differ only in the storage encryption flag, one for
 * each side, and passes both adapters to the core, inbox, cards and in-app migrations in turn.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import app.config.RemoteEncryptionConfig
import app.config.RemoteStorageSecurityConfig
import app.database.DatabaseMigrationHelper
import app.database.SdkDatabase
import app.sdk.SdkInstance
import constants.DbAdapter
import encryption.SharedPrefState
import storage.encrypted.EncryptedStorageManager
import inbox.core.InboxHandlerImpl
import app.inapp3.InAppManager

/**
 * Moves an instance's stored data into the encrypted layout.
 */
internal class SharedPrefMigrator(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "Core_SharedPrefMigrator"

    /**
     * Copies the preferences kept in [state]'s layout into the encrypted (V2) preferences and
     * clears the old file; leaving the plain layout also moves the database into the encrypted one.
     */
    fun migrateFromState(state: SharedPrefState) {
        sdkInstance.logger.log { "$tag migrateFromState() : from $state" }
        val meta = sdkInstance.instanceMeta
        val target = getEncryptedPreferences(context, sdkInstance)
        val source = getPreferencesByName(context, getSharedPrefName(meta, state))
        // The copy is skipped when source and target are the same preferences object, since
        // clearing the source would then wipe what was just copied.
        if (source != target) {
            val editor = target.edit()
            source.all.forEach { (key, value) -> editor.putValue(key, value) }
            editor.commit()
            // The source is cleared only after the copy has been committed, so an exception during
            // the copy leaves the old values in place.
            source.edit().clear().commit()
        }
        if (state == SharedPrefState.NON_ENCRYPTED) migrateDatabase()
    }

    private fun migrateDatabase() {
        // Same meta and config as the instance but with storage encryption off, so the helpers
        // read the plain database through it.
        val plainInstance = SdkInstance(
            sdkInstance.instanceMeta,
            sdkInstance.config,
            sdkInstance.remoteConfig.copy(storageSecurityConfig = RemoteStorageSecurityConfig(RemoteEncryptionConfig(false)))
        )
        // Counterpart with encryption on, used for the encrypted side of each copy.
        val encryptedInstance = SdkInstance(
            sdkInstance.instanceMeta,
            sdkInstance.config,
            sdkInstance.remoteConfig.copy(storageSecurityConfig = RemoteStorageSecurityConfig(RemoteEncryptionConfig(true)))
        )
        val plainName = getPlainDatabaseName(sdkInstance.instanceMeta)
        val plainAdapter = DbAdapter(SdkDatabase(context, plainName))
        val encryptedAdapter = DbAdapter(SdkDatabase(context, getEncryptedDatabaseName(sdkInstance.instanceMeta)))
        // Table copies run in this order: core tables, inbox, cards, then in-app; both adapters
        // stay open until all of them are done.
        DatabaseMigrationHelper(context, plainInstance, encryptedInstance, plainAdapter, encryptedAdapter)
            .migrateAllTables()
        InboxHandlerImpl().onDatabaseMigration(context, plainInstance, encryptedInstance, plainAdapter, encryptedAdapter)
        app.cards.DatabaseMigrationHelper(context, plainInstance, encryptedInstance, plainAdapter, encryptedAdapter).migrateCardTable2()
        InAppManager.migrateDatabase(context, plainInstance, encryptedInstance, plainAdapter, encryptedAdapter)
        // Both adapters are closed before the plain file is deleted, so no open connection still
        // holds it.
        plainAdapter.close()
        encryptedAdapter.close()
        deleteDatabase(context, plainName)
    }

    /**
     * Sets are stored as string sets built from each element's toString; a null value or any type
     * not listed matches no branch and is not written.
     */
    private fun SharedPreferences.Editor.putValue(key: String, value: Any?) {
        when (value) {
            is String -> putString(key, value)
            is Long -> putLong(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Set<*> -> putStringSet(key, value.map { it.toString() }.toSet())
        }
    }
}

/**
 * The preferences an instance keeps while its storage is encrypted: the encrypted-storage
 * module's when it is present, else a private file under the encrypted name.
 */
internal fun getEncryptedPreferences(context: Context, sdkInstance: SdkInstance): SharedPreferences =
    EncryptedStorageManager.getEncryptedPreferences(context, sdkInstance.instanceMeta)
        ?: getPreferencesByName(context, getEncryptedPrefName(sdkInstance.instanceMeta))
