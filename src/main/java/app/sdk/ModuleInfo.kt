package app.sdk

/**
 * An SDK module on the class path, its version, and whether it is left out of the reported modules.
 */
data class ModuleInfo(val name: String, val version: String, val isExcluded: Boolean = false)
