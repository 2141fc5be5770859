package app.module

import android.content.Context

/**
 * A feature module of the SDK: told when the app goes to the background.
 */
interface Module {
    fun onAppBackground(context: Context)
}
