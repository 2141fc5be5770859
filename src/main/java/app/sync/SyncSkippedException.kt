package app.sync

/**
 * A sync was not made because the account or the SDK is disabled.
 */
class SyncSkippedException(message: String = "Sync skipped, account or SDK disabled") : Exception(message)
