package app.trace

import androidx.tracing.Trace

/**
 * Marks sections of the SDK's work in the system trace.
 */
object Tracer {

    val isEnabled: Boolean get() = Trace.isEnabled()

    @JvmStatic
    fun beginSection(label: String) = Trace.beginSection(label)

    @JvmStatic
    fun endSection() = Trace.endSection()

    @JvmStatic
    fun beginAsyncSection(label: String, cookie: Int) = Trace.beginAsyncSection(label, cookie)

    @JvmStatic
    fun endAsyncSection(label: String, cookie: Int) = Trace.endAsyncSection(label, cookie)
}
