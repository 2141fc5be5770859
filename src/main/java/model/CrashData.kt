package model

/**
 * A stored crash: its row id, when it happened (epoch millis), its stack trace and crash id.
 */
data class CrashData(val id: Int, val crashTime: Long, val stackTrace: String, val crashId: String)
