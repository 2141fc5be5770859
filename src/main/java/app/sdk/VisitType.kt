package app.sdk

import kotlinx.serialization.Serializable

/**
 * Whether the user is on the first visit since the app was installed.
 */
@Serializable
enum class VisitType {
    NEW,
    RETURNING
}
