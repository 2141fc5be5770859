package app.device

import org.json.JSONObject

/**
 * Key of the Android id tracking flag in the JSON payload.
 */
private const val KEY_ANDROID_ID_TRACKING = "isAndroidIdTrackingEnabled"

fun readAndroidIdTracking(json: JSONObject): Boolean {
    // A missing key or a value that cannot be read as a boolean gives false.
    return json.optBoolean(KEY_ANDROID_ID_TRACKING, false)
}

/**
 * Writes under the key readAndroidIdTracking reads.
 */
fun toJson(enabled: Boolean): JSONObject {
    val builder = LegacyJsonBuilder()
    builder.put(KEY_ANDROID_ID_TRACKING, enabled)
    return builder.build()
}
