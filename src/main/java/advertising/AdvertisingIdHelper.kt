package advertising

import android.content.Context

class AdvertisingIdInfo(val advertisingId: String, val isLimitAdTrackingEnabled: Boolean)

/**
 * Reads the device's advertising id from the platform's settings; null where the device gives none.
 */
object AdvertisingIdHelper {

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): AdvertisingIdInfo? =
        android.provider.Settings.Secure.getString(context.contentResolver, "advertising_id")
            ?.takeIf { it.isNotBlank() }
            ?.let { AdvertisingIdInfo(it, false) }
}
