package app.sdk

/**
 * Whether the cards module may work for an instance.
 */
class CardsSettings(private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}
