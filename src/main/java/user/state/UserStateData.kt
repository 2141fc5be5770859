package user.state

import app.bundles.Bundle2
import app.state.BaseStateData

/**
 * Pairs a RegistrationResult with the async flag and payload kept by BaseStateData; toString
 * prints all three for the log lines in StateNotifier.
 */
class UserStateData(val state: RegistrationResult, shouldHandleAsync: Boolean, data: Bundle2) :
    BaseStateData(shouldHandleAsync, data) {
    override fun toString(): String {
        return "UserStateData(state=$state, shouldHandleAsync=$shouldHandleAsync, data=$data)"
    }
}
