/*
 * Wraps raw config API response text in a single-field inline value class.
 */
package config

@JvmInline
value class ConfigApiResponseData(val data: String) {
}
