package app.async

/**
 * The kinds of executor [createExecutorService] builds.
 */
enum class ExecutorType {
    UNRESTRICTED_POOL_SIZE,
    RESTRICTED_POOL_SIZE,
    SCHEDULED_POOL
}
