package app.device

import app.sdk.ModuleInfo

/**
 * The module under the name the server knows it by, when [nameMappings] gives one.
 */
internal fun ModuleInfo.withMappedName(nameMappings: Map<String, String>): ModuleInfo =
    nameMappings[name]?.let { copy(name = it) } ?: this
