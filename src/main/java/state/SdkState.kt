package state

/**
 * Whether the app lets an SDK instance track and send data.
 */
enum class SdkState {
    ENABLED,
    DISABLED
}
