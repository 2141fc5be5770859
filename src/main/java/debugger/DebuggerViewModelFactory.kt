/*
 * Builds DebuggerViewModel for ViewModelProvider from the log level, the SDK instance and a
 * repository obtained for the application context.
 */
package debugger

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.sdk.SdkInstance
import debugger.provider.DebuggerRepositoryProvider

internal class DebuggerViewModelFactory(
    private val logLevel: Int,
    private val sdkInstance: SdkInstance,
    private val context: Context
): ViewModelProvider.Factory {

    private val tag = "SDKDebugger_2.0.0_DebuggerViewModelFactory"

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Only classes assignable from DebuggerViewModel are built here; other classes, and
            // exceptions that are logged, fall through to the interface's default create.
            if (modelClass.isAssignableFrom(DebuggerViewModel::class.java)) return DebuggerViewModel(
                logLevel, sdkInstance, DebuggerRepositoryProvider.getRepository(context.applicationContext, sdkInstance)) as T
        } catch(throwable: Throwable) {
            sdkInstance.logger.logWithData(1, throwable, data = { "$tag create(): " })
        }
        return super.create(modelClass)
    }

}
