package storage

import android.content.Context
import app.sdk.SdkInstance
import core.device.MetaDataProvider
import database.DataAccessor

/**
 * The push module's view of an instance's storage (its preferences and database), looked up on
 * each use, so a reopened storage is the one used.
 */
class LocalStorage(private val context: Context, val sdkInstance: SdkInstance) {
    val dataAccessor: DataAccessor get() = MetaDataProvider.getDataAccessor(context, sdkInstance)
}
