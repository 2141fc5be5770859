package model

import app.sdk.Dimension

/**
 * The screen's size in pixels and the heights of the status and navigation bars.
 */
class DeviceDimensions(screenSize: Dimension, val statusBarHeight: Int, val navigationBarHeight: Int) {
    val deviceDimensions: Dimension = screenSize
}
