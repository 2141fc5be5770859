/*
 * Builds thread names from a base name, an optional sub tag and a number.
 */
package app.threading

/**
 * Names threads "<threadName>[-<subTag>]-<n>".
 */
class ThreadNameBuilder private constructor(private val threadName: String, private val subTag: String?) {

    /**
     * A null or blank subTag drops the middle part: build(null, " ") with name(3) gives
     * "SdkThread-3".
     */
    fun name(number: Int): String =
        if (subTag.isNullOrBlank()) "$threadName-$number" else "$threadName-$subTag-$number"

    companion object {
        @JvmStatic
        fun build(threadName: String?, subTag: String?): ThreadNameBuilder =
            ThreadNameBuilder(threadName ?: "SdkThread", subTag)
    }
}
