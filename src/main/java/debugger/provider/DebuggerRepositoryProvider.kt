/*
 * Caches one DebuggerRepository per instance id. The synchronized getOrPut makes concurrent
 * callers for the same instance share a single repository.
 */
package debugger.provider

import android.content.Context
import app.sdk.SdkInstance
import debugger.repository.DebuggerRepository

/** One debugger repository per instance. */
internal object DebuggerRepositoryProvider {

    private val repositories = mutableMapOf<String, DebuggerRepository>()

    @Synchronized
    fun getRepository(context: Context, sdkInstance: SdkInstance): DebuggerRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) { DebuggerRepository(context, sdkInstance) }
}
