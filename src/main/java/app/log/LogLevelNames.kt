package app.log

/**
 * The names under which log levels are stored and uploaded.
 */
internal object LogLevelNames {
    val names = mapOf(1 to "error", 2 to "warn", 3 to "info", 4 to "debug", 5 to "verbose")
}
