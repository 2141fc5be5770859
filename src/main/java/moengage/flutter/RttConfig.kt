package moengage.flutter

/**
 * Whether the Flutter app asked for real-time triggers.
 */
object RttConfig {

    @Volatile
    var isRttEnabled: Boolean = false
        private set

    @JvmStatic
    fun setEnabled(isEnabled: Boolean) {
        isRttEnabled = isEnabled
    }
}
