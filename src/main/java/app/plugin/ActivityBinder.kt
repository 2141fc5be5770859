package app.plugin

import android.app.Activity
import android.view.WindowManager

/** Answers the app plugin's host API on the Activity that AppPlugin hands it. */
class ActivityBinder : AppHostApi {
    private var activity: Activity? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    override fun setSecureScreen(secure: Boolean) {
        val window = (activity ?: throw FlutterError("no-activity", "No Activity is attached")).window
        if (secure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
