package app.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The config the server hands an instance (config call); the defaults apply until the first
 * answer arrives. Stored as the JSON the server sent.
 */
@Serializable
data class RemoteConfig(
    val isAppEnabled: Boolean = true,
    val moduleStatus: RemoteModuleStatus = RemoteModuleStatus(),
    val storageSecurityConfig: RemoteStorageSecurityConfig = RemoteStorageSecurityConfig(),
    val trackingConfig: RemoteTrackingConfig = RemoteTrackingConfig(),
    val pushConfig: RemotePushConfig = RemotePushConfig(),
    val syncConfig: RemoteSyncConfig = RemoteSyncConfig(),
    val logConfig: RemoteLogConfig = RemoteLogConfig()
) {
    /** The makers whose devices get the big template layouts. */
    fun getSupportedManufacturers(): Set<String> = pushConfig.supportedManufacturers

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        @JvmStatic
        fun fromJson(text: String): RemoteConfig = json.decodeFromString(serializer(), text)
    }
}

@Serializable
data class RemoteModuleStatus(val isInAppEnabled: Boolean = true, val isCardsEnabled: Boolean = true)

@Serializable
data class RemoteStorageSecurityConfig(val encryptionConfig: RemoteEncryptionConfig = RemoteEncryptionConfig())

@Serializable
data class RemoteEncryptionConfig(val isEnabled: Boolean = false)

/**
 * The identity attributes the server treats as identifiers of a user.
 */
@Serializable
data class RemoteTrackingConfig(val identifiers: Set<String> = setOf("uid"))

@Serializable
data class RemotePushConfig(
    val notificationConfig: RemoteNotificationConfig = RemoteNotificationConfig(),
    val supportedManufacturers: Set<String> = emptySet()
)

@Serializable
data class RemoteNotificationConfig(
    val isSummaryNotificationEnabled: Boolean = false,
    val isHeadsUpEnabled: Boolean = true
)

/**
 * Sync timing in seconds: the delay of the app-close sync, the periodic background sync, and
 * whether closing the app syncs at once.
 */
@Serializable
data class RemoteSyncConfig(
    val appBackgroundSyncInterval: Long = 3,
    val isPeriodicSyncEnabled: Boolean = true,
    val periodicSyncInterval: Long = 15 * 60,
    val isInstantAppCloseSyncEnabled: Boolean = false
)

/**
 * Whether the instance stores its logs for upload, and up to which level.
 */
@Serializable
data class RemoteLogConfig(val isEnabled: Boolean = false, val level: Int = 3)
