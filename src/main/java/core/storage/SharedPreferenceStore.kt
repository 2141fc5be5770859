/*
 * Adapts a single SharedPreferences file to the PreferenceStore calls. Every write opens its own
 * editor and calls apply, so reads see the value at once while the disk write happens in the
 * background. Getters pass the caller's default through and return it when the key is absent.
 */
package core.storage

import android.content.SharedPreferences

/**
 * A [PreferenceStore] over one SharedPreferences file.
 */
class SharedPreferenceStore(private val preferences: SharedPreferences) : PreferenceStore {

    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    override fun getFloat(key: String, defaultValue: Float): Float = preferences.getFloat(key, defaultValue)

    override fun putStringSet(key: String, values: Set<String>) =
        preferences.edit().putStringSet(key, values).apply()

    override fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? =
        preferences.getStringSet(key, defaultValue)

    override fun remove(key: String) = preferences.edit().remove(key).apply()

    /**
     * Removes every key in this file, not only those written through this store.
     */
    override fun clear() = preferences.edit().clear().apply()

    /**
     * Gives the raw file; edits made on it skip this wrapper but change the same values.
     */
    override fun getSharedPreferences(): SharedPreferences = preferences
}
