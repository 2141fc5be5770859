/*
 * Exposes device and OS build details as read-only properties that read android.os.Build fresh on
 * every access.
 */
package app.device

import android.os.Build

internal val manufacturer: String get() = Build.MANUFACTURER
internal val model: String get() = Build.MODEL
internal val device: String get() = Build.DEVICE
internal val sdkInt: Int get() = Build.VERSION.SDK_INT
internal val release: String get() = Build.VERSION.RELEASE
internal val product: String get() = Build.PRODUCT
