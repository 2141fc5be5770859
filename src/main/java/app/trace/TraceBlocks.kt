/*
 * Wraps a block in a Tracer section and closes it in finally, so a throwing block still ends its
 * section. The lazy variants build the label or cookie only when tracing is on. The async variants
 * end the section with the same label and cookie they began with.
 */
package app.trace

/**
 * Helpers that wrap a block of work in a [Tracer] section.
 */

inline fun <T> trace(label: String, block: () -> T): T {
    Tracer.beginSection(label)
    try {
        return block()
    } finally {
        Tracer.endSection()
    }
}

inline fun <T> traceLazy(lazyLabel: () -> String, block: () -> T): T {
    // The flag is read once, so begin and end stay paired even if tracing is toggled while the
    // block runs.
    val enabled = Tracer.isEnabled
    if (enabled) Tracer.beginSection(lazyLabel())
    try {
        return block()
    } finally {
        if (enabled) Tracer.endSection()
    }
}

suspend inline fun <T> traceSuspend(
    label: String,
    cookie: Int,
    crossinline block: suspend () -> T
): T {
    Tracer.beginAsyncSection(label, cookie)
    try {
        return block()
    } finally {
        Tracer.endAsyncSection(label, cookie)
    }
}

inline fun <T> traceLazyWithCookie(
    lazyMethodName: () -> String,
    lazyCookie: () -> Int,
    block: () -> T
): T {
    var name: String? = null
    var coo = 0
    if (Tracer.isEnabled) {
        name = lazyMethodName()
        coo = lazyCookie()
        Tracer.beginAsyncSection(name, coo)
    }
    try {
        return block()
    } finally {
        // A non-null name shows that a section was begun.
        if (name != null) {
            Tracer.endAsyncSection(name, coo)
        }
    }
}
