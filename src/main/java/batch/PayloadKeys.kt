/*
 * Declares shared string constants and a check on ReportSyncMeta, used here under the alias
 * PayloadResponse, for whether any payload section is present.
 */
package batch

import batch.ReportSyncMeta as PayloadResponse

internal const val CUSTOM_ATTRIBUTES = "custom_attributes"
internal const val VIEWS_COUNT = "viewsCount"
internal const val VIEWS_INFO = "viewsInfo"

internal const val SOURCE = "source"
internal const val SESSION = "session"
internal const val INTEGRATIONS = "integrations"
internal const val DEVICE = "device"

internal const val FEATURES_USAGE = "featuresUsage"
internal const val INTEGRATED_MODULES = "integratedModules"
internal const val SEGMENT_ID = "segment_id"
internal const val M_PARTICLE_ID = "m_particle_id"

/**
 * Returns true when at least one of featuresUsage, source, integrations, session or device is
 * non-null, and false only when all five are null.
 */
internal fun PayloadResponse.hasAnyPayload(): Boolean {
    return featuresUsage != null
            || source != null
            || integrations != null
            || session != null
            || device != null
}
