package model

/**
 * The on-device debugger's log session: its level, whether it runs, and when it ends (epoch millis).
 */
data class DebuggerInfo(val logLevel: Int, val isDebuggerActive: Boolean, val debuggerExpiryTime: Long) {
    companion object {
        @JvmStatic
        fun default(): DebuggerInfo = DebuggerInfo(5, false, -1)
    }
}
