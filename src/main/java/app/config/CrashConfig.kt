package app.config

/**
 * How long, in milliseconds, the trace of a synced crash is kept to recognise a repeat.
 */
data class CrashConfig(val syncedCrashExpiry: Long)
