package core.device

import app.sdk.ModuleInfo

/**
 * An optional SDK module, loaded by class name when it is on the class path, that reports what it
 * is.
 */
interface ModuleHandler {

    fun getModuleInfo(): List<ModuleInfo>
}
