package app.savedstate

import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * Settings of the saved-state delegates: the module that supplies serializers; Default has none
 * beyond the built-in and @Serializable ones.
 */
open class SerializationConfig(val module: SerializersModule) {
    companion object Default : SerializationConfig(EmptySerializersModule())
}
