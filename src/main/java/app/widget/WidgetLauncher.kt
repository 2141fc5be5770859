package app.widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object WidgetLauncher {
    const val LAUNCH_ACTION = ".home_widget.action.LAUNCH"

    /**
     * Создает PendingIntent для запуска активити при клике на `App Widget`.
     * @param context Текущий контекст.
     * @param activityClass Класс запускаемого активити.
     * @param uri [Uri], передаваемый в качестве данных Intent.
     * @param extras Ключ логического extra, которому присваивается `true`.
     * @param requestCode request code для `PendingIntent`.
     * @return [PendingIntent].
     */
    fun <T : Activity> createPendingIntent(
        context: Context,
        activityClass: Class<T>,
        uri: Uri? = null,
        extras: String,
        requestCode: Int,
    ): PendingIntent {
        // Action and data take part in Intent matching but extras do not, so PendingIntents that
        // differ only in the extra key must use different requestCode values.
        val launchIntent = Intent(context, activityClass).apply {
            data = uri
            action = LAUNCH_ACTION
            putExtra(extras, true)
        }

        // From Android 12 a PendingIntent must state its mutability. Below that,
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this Intent's extras.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                requestCode,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                requestCode,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }
}
