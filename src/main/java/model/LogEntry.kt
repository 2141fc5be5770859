package model

/**
 * One stored log line: level name, time and details.
 */
data class LogEntry(val level: String, val time: String, val details: LogDetails)

data class LogDetails(val message: String, val logData: List<NamedValue>, val stackTrace: String)
