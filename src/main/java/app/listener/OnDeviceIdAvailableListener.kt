package app.listener

import registration.UserInformation

/**
 * Receives the device id, on the main thread.
 */
fun interface OnDeviceIdAvailableListener {
    fun onDeviceIdAvailable(userInformation: UserInformation)
}
