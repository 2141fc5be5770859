package app.savedstate

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a value in the registry's saved state as JSON text, under key or else the owner's class
 * and the property's name. The saved value is read back on first access; init gives it when none
 * was saved.
 */
class SavedStateProperty<T : Any>(
    private val registry: SavedStateRegistry,
    private val serializer: KSerializer<T>,
    private val key: String?,
    configuration: SerializationConfig,
    private val init: () -> T
) : ReadWriteProperty<Any, T> {
    private val json = Json { serializersModule = configuration.module }
    private var value: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        value ?: load(thisRef, property).also { value = it }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        if (this.value == null) load(thisRef, property)
        this.value = value
    }

    private fun load(thisRef: Any, property: KProperty<*>): T {
        val name = key ?: "${thisRef::class.java.name}.${property.name}"
        val saved = registry.consumeRestoredStateForKey(name)?.getString(name)
        registry.registerSavedStateProvider(name) {
            Bundle().apply { putString(name, json.encodeToString(serializer, value!!)) }
        }
        return saved?.let { json.decodeFromString(serializer, it) } ?: init()
    }
}
