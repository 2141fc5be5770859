package app.utils

import app.sdk.SdkInstance

/**
 * The delay (seconds) of the app-close sync: the longest any instance's server asks for.
 */
internal fun appBackgroundSyncInterval(instances: Map<String, SdkInstance>): Long =
    instances.values.maxOfOrNull { it.remoteConfig.syncConfig.appBackgroundSyncInterval } ?: 0

/**
 * True when an instance's server wants data sent as soon as the app is closed.
 */
internal fun areAnyAccountsEligibleForInstantSync(instances: Map<String, SdkInstance>): Boolean =
    instances.values.any { it.config.syncFlags.enabled && it.remoteConfig.syncConfig.isInstantAppCloseSyncEnabled }

/**
 * True when an instance may sync in the background and its server wants periodic syncs.
 */
internal fun isPeriodicSyncEnabled(instances: Map<String, SdkInstance>): Boolean =
    instances.values.any { it.isPeriodicSyncEnabled() }

/**
 * The shortest periodic interval (seconds) among the instances that sync periodically: the app's
 * own setting where it gives one, else the server's.
 */
internal fun Map<String, SdkInstance>.getPeriodicSyncInterval(syncType: String): Long =
    values.filter { it.isPeriodicSyncEnabled() }
        .minOfOrNull { instance ->
            instance.config.syncFlags.interval.takeIf { it > 0 } ?: instance.remoteConfig.syncConfig.periodicSyncInterval
        } ?: 0

private fun SdkInstance.isPeriodicSyncEnabled() =
    config.syncFlags.enabled && config.syncFlags.syncInBackground && remoteConfig.syncConfig.isPeriodicSyncEnabled
