package app.batch

import batch.Identifiers

/**
 * True when at least one id is set.
 */
internal fun Identifiers.hasAnyPayload(): Boolean =
    aaid != null || appInstanceId != null || sessionAttributes != null ||
        segmentAnonymousId != null || mParticleDeviceId != null
