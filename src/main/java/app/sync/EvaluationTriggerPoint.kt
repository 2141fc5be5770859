package app.sync

/**
 * What started an evaluation: a tracked event, or the scheduled check of a path whose secondary
 * event must not happen within the wait period.
 */
enum class EvaluationTriggerPoint {
    EVENT_PERFORMED,
    SCHEDULED_JOB,
}
