package config2

/**
 * The SDK's log settings: the highest level printed (1 error ... 5 verbose) and whether logs are
 * printed in a release build.
 */
data class RetryPolicy(val level: Int, val isEnabled: Boolean) {
    companion object {
        @JvmStatic
        fun defaultConfig(): RetryPolicy = RetryPolicy(3, false)
    }
}
