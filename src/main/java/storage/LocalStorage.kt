package storage

import app.sdk.SdkInstance
import database.DataAccessor

/**
 * The push module's view of an instance's storage (its preferences and database).
 */
class LocalStorage(val dataAccessor: DataAccessor, val sdkInstance: SdkInstance)
