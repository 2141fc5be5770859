/*
 * Gives a SavedStateRegistryOwner property delegates backed by its savedStateRegistry, stored
 * under an optional key and serialized with the given configuration; init supplies the starting
 * value.
 */
package app.savedstate

import androidx.savedstate.SavedStateRegistryOwner
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlin.properties.ReadWriteProperty

fun <T : Any> SavedStateRegistryOwner.savedStateProperty(
    serializer: KSerializer<T>,
    key: String? = null,
    configuration: SerializationConfig = SerializationConfig.Default,
    init: () -> T
): ReadWriteProperty<Any, T> = SavedStateProperty(savedStateRegistry, serializer, key, configuration, init)

/**
 * Looks up T's serializer in the configuration's module, so callers need not pass one.
 */
inline fun <reified T : Any> SavedStateRegistryOwner.reifiedSavedStateProperty(
    key: String? = null,
    configuration: SerializationConfig = SerializationConfig.Default,
    noinline init: () -> T
) = savedStateProperty(configuration.module.serializer(), key, configuration, init)
