package handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Actions that hand over to another app: sharing text and calling a number.
 */
open class BaseActionHandler {

    fun shareText(activity: Activity, text: String) {
        activity.startActivity(
            Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "")
        )
    }

    fun callNumber(activity: Activity, number: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * Digits with an optional leading plus; spaces, dashes and brackets are allowed between them.
     */
    fun isValidNumber(number: String): Boolean = number.trim().matches(Regex("\\+?[0-9 ()-]*[0-9][0-9 ()-]*"))
}
