/*
 * Lets this package refer to the AndroidX window layout info type.
 */
package app.window.provider

typealias WindowLayoutInfo = androidx.window.layout.WindowLayoutInfo
