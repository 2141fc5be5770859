/*
 * Unchecked IllegalStateException subtype that takes only a message string.
 */
package exceptions

class StateException(exception: String) : IllegalStateException(exception)
