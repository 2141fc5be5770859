/*
 * Throwable that carries an error code, an optional message and optional details of any type.
 */
package app.plugin

class FlutterError(
    val code: String, override val message: String? = null, val details: Any? = null
) : Throwable()
