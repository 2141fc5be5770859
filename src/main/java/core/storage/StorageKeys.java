/*
 * Defines the string names under which values are kept in preference storage. The literal, not the
 * field name, is what gets written and read. Every literal in the class is distinct, so no two
 * fields address the same entry. Changing a literal leaves data stored under the old string out of
 * reach through the new one.
 */
package core.storage;

import annotation.NonNull;

/**
 * Preference storage keys.
 */
public final class StorageKeys {

  // region core preferences
  @NonNull
  public static final String dataEncryptionKey = "data_encryption";

  /**
   * A separate entry from dataEncryptionKey because the two literals differ, so each can be put,
   * read or removed on its own.
   */
  @NonNull
  public static final String networkDataEncryptionKey = "network_data_encryption_key";

  @NonNull
  public static final String userRegistrationStateKey = "user_registration_state";

  /**
   * The literal is split over two source lines but is a single string constant.
   */
  @NonNull
  public static final String notificationPermissionTrackedTimeKey =
      "notification_permission_tracked_time";

  @NonNull
  public static final String eventsBatchNumberKey = "events_batch_number";

  @NonNull
  public static final String lastFailedBatchDataKey = "last_failed_batch_data";

  @NonNull
  public static final String coreMoengageEnvironmentKey = "core_moengage_environment";

  @NonNull
  public static final String coreDebuggerLogConfigKey = "core_debugger_log_config";

  @NonNull
  public static final String corePrefStateKey = "core_moengage_pref_state";

  @NonNull
  public static final String coreAuthoritiesKey = "core_authorities";

  @NonNull
  public static final String coreAuthorityLastSyncTimeKey = "core_authority_last_sync_time";

  @NonNull
  public static final String sdkDebuggerSessionIdKey = "sdk_debugger_session_id";
  
  @NonNull
  public static final String coreUsageMetaDataSyncVersionKey =
      "core_usage_meta_data_sync_version";

  @NonNull
  public static final String coreIsFirstAppOpenKey = "core_is_first_app_open";

  @NonNull
  public static final String corePartnerIntegrationUniqueIdKey = "core_partner_integration_unique_id";

  // region core user identifiers
  @NonNull
  public static final String coreUserIdentifiersKey = "core_user_identifiers";

  /**
   * A separate entry from coreUserIdentifiersKey, so values under the two keys are stored and
   * removed independently of each other.
   */
  @NonNull
  public static final String corePreviousUserIdentifiersKey = "core_previous_user_identifiers";

  // endregion

  // region unique identifiers
  @NonNull
  public static final String coreDeviceUniqueIdKey = "core_device_unique_id";

  // endregion

  // region core feature usage
  @NonNull
  public static final String coreFeatureUsageKey = "core_feature_usage";
  // endregion

  @NonNull
  public static final String lastConfigSyncTimeKey = "last_config_sync_time";

  // endregion

  @NonNull
  public static final String isDeviceRegisteredKey = "is_device_registered";

  @NonNull
  public static final String prefInstalledKey = "pref_installed";

  /**
   * Upper-case literals like this one follow a different pattern from the snake_case keys around
   * them. Both forms are used exactly as written, so neither may be normalised without losing
   * access to entries already saved.
   */
  @NonNull
  public static final String prefMoeIslatKey = "PREF_KEY_MOE_ISLAT";

  @NonNull
  public static final String userSessionKey = "user_session";

  @NonNull
  public static final String sentActivityListKey = "sent_activity_list";

  @NonNull
  public static final String remoteConfigurationKey = "remote_configuration";

  @NonNull
  public static final String dataTrackingOptOutKey = "data_tracking_opt_out";

  @NonNull
  public static final String enableLogsKey = "enable_logs";

  @NonNull
  public static final String miPushTokenKey = "mi_push_token";

  @NonNull
  public static final String registrationIdKey = "registration_id";

  @NonNull
  public static final String pushServiceKey = "push_service";

  @NonNull
  public static final String hasRegisteredForVerificationKey =
      "has_registered_for_verification";

  /**
   * Keep this literal exactly as written even where it does not mirror the field name letter for
   * letter, because stored data is found only by this exact string.
   */
  @NonNull
  public static final String verificationRegistrationTimeKey =
      "verfication_registration_time";

  /**
   * Upper-case like PREF_KEY_MOE_ISLAT above; the two share a prefix but are different keys with
   * separate stored values.
   */
  @NonNull
  public static final String prefKeyMoeGaidKey = "PREF_KEY_MOE_GAID";

  /**
   * Preference key for last in-app shown time
   */
  @NonNull
  public static final String moeLastInAppShownTimeKey = "MOE_LAST_IN_APP_SHOWN_TIME";

  @NonNull
  public static final String segmentAnonymousIdKey = "segment_anonymous_id";

  @NonNull
  public static final String userAttributeUniqueIdKey = "user_attribute_unique_id";

  /**
   * The literal is camelCase, unlike its neighbours, and must stay that way to match entries saved
   * under it earlier.
   */
  @NonNull
  public static final String appVersionKey = "appVersion";

  @NonNull
  public static final String featureStatusKey = "feature_status";

  @NonNull
  public static final String deviceIdentifierTrackingPreferenceKey =
      "device_identifier_tracking_preference";

  @NonNull
  public static final String isGaidTrackingEnabledKey = "is_gaid_tracking_enabled";

  @NonNull
  public static final String isDeviceTrackingEnabledKey = "is_device_tracking_enabled";

  /**
   * Key for last event sync time
   */
  @NonNull
  public static final String lastEventSyncTimeKey = "last_event_sync_time";

  @NonNull
  public static final String notificationPermissionRequestCountKey =
      "notification_permission_request_count";

  @NonNull
  public static final String isStorageEncryptionEnabledKey = "is_storage_encryption_enabled";
}
