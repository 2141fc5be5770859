package platform

import android.content.Context
import android.content.pm.PackageManager
import model.PlatformInfo

object DeviceHelper {

    /**
     * The platform; TV devices report an OS type of their own.
     */
    @JvmStatic
    fun getDeviceInfo(context: Context): PlatformInfo =
        PlatformInfo(
            "ANDROID",
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) "TV" else null
        )
}
