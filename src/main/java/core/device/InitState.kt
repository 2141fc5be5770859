package core.device

import state.SdkState

/**
 * Where an instance's start has got to, and whether the app lets it track.
 */
class InitState {

    @Volatile
    var state: InitialisationStatus = InitialisationStatus.STARTED

    @Volatile
    var sdkState: SdkState = SdkState.ENABLED
}

enum class InitialisationStatus {
    STARTED,
    INITIALISED;

    fun isInitialised(): Boolean = this == INITIALISED
}
