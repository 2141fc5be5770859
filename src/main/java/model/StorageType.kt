package model

/**
 * Where an instance keeps its settings.
 */
enum class StorageType {
    FILE
}
