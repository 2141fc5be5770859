package exceptions

/**
 * A non-intrusive campaign came without the position it needs.
 */
class NudgeValidationException(message: String) : Exception(message)
