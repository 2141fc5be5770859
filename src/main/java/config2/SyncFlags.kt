package config2

/**
 * Data sync switches: sync at all, the periodic interval in seconds (-1 for the server's) and sync
 * while the app is in the background.
 */
data class SyncFlags(val enabled: Boolean, val interval: Long, val syncInBackground: Boolean)
