/*
 * Wraps InAppProperties.Builder so typed key-value pairs can be added inside a Kotlin lambda; each
 * put call forwards to the matching add method, and build returns the result.
 */
package app.dsl

class PropertyBuilder {
    private val builder = InAppProperties.Builder()
    fun build(): InAppProperties = builder.build()
    fun putDouble(key: String, value: Double) { builder.addDouble(key, value) }
    fun putFloat(key: String, value: Float) { builder.addFloat(key, value) }
    fun putInt(key: String, value: Int) { builder.addInt(key, value) }
    fun putLong(key: String, value: Long) { builder.addLong(key, value) }
    fun putString(key: String, value: String) { builder.addString(key, value) }
    fun putBoolean(key: String, value: Boolean) { builder.addBoolean(key, value) }
}
