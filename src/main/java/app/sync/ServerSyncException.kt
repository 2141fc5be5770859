package app.sync

/**
 * The server did not answer a sync call with success.
 */
class ServerSyncException(message: String = "Sync API failed") : Exception(message)
