package debugger.model

/** The debug-log session as the debugger screen shows it. */
enum class DebuggerStatus { LOADING, ENABLED, DISABLED }
