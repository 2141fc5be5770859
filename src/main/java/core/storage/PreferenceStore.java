package core.storage;

import annotation.NonNull;
import annotation.Nullable;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Key-value storage backed by shared preferences.
 */
public interface PreferenceStore {

  /**
   * Store the string value in shared preferences
   */
  void putString(@NonNull String key, @NonNull String value);

  /**
   * Get the string value from shared preferences
   */
  @Nullable
  String getString(@NonNull String key, @Nullable String defaultValue);

  /**
   * Store the long value in shared preferences
   */
  void putLong(@NonNull String key, long value);

  /**
   * Get the long value from shared preferences
   */
  long getLong(@NonNull String key, long defaultValue);

  /**
   * Store the int value in shared preferences
   */
  void putInt(@NonNull String key, int value);

  /**
   * Get the int value from shared preferences
   */
  int getInt(@NonNull String key, int defaultValue);

  /**
   * Store the boolean value in shared preferences
   */
  void putBoolean(@NonNull String key, boolean value);

  /**
   * Get the boolean value from shared preferences
   */
  boolean getBoolean(@NonNull String key, boolean defaultValue);

  /**
   * Store the float value in shared preferences
   */
  void putFloat(@NonNull String key, float value);

  /**
   * Get the float value from shared preferences
   */
  float getFloat(@NonNull String key, float defaultValue);

  /**
   * Store the string set in shared preferences
   */
  void putStringSet(@NonNull String key, @NonNull Set<String> values);

  /**
   * Get the string set from shared preferences
   */
  @Nullable
  Set<String> getStringSet(@NonNull String key, @NonNull Set<String> defaultValue);

  /**
   * Remove the key and associated data from shared preferences
   */
  void remove(@NonNull String key);

  /**
   * Clears all stored data.
   */
  void clear();

  /**
   * This returns the preferences behind the store and may return null, so callers must check the
   * result first. Reads and writes made straight through the returned object do not go through
   * putString or the other methods of this interface.
   */
  @Nullable
  SharedPreferences getSharedPreferences();
}
