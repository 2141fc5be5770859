package app.async

/**
 * AsyncHandler reads only runnable. The whole job is passed to onComplete.
 */
class Job(
    val tag: String,
    val critical: Boolean,
    val runnable: Runnable, // task to run when a job is executed
)
