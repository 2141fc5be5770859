package app.window.provider

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * The window layouts (folds, hinges) of an activity's or a context's window, as flows.
 */
interface WindowLayoutProvider {
    fun layoutFlowForActivity(activity: Activity): Flow<WindowLayoutInfo>

    fun layoutFlowForContext(context: Context): Flow<WindowLayoutInfo>
}
