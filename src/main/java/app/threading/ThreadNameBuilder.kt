package app.threading

/**
 * Names the threads of one factory: its name, then the sub-tag when there is one, then the
 * thread's number, joined by dashes.
 */
class ThreadNameBuilder private constructor(private val threadName: String?, private val subTag: String?) {

    fun nameFor(number: Int): String = listOfNotNull(threadName, subTag, number.toString()).joinToString("-")

    companion object {
        fun build(threadName: String?, subTag: String?) = ThreadNameBuilder(threadName, subTag)
    }
}
