package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * The device's Android id, null when it has none.
 */
@SuppressLint("HardwareIds")
fun Context.androidId(): String? = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

fun Context.osVersion(): String = Build.VERSION.RELEASE
