package app.state

import app.bundles.Bundle2

/**
 * A state change handed to observers, with its data; [shouldHandleAsync] asks observers to do
 * their work off the caller's thread.
 */
open class BaseStateData(val shouldHandleAsync: Boolean, val data: Bundle2)
