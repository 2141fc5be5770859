package stats

/**
 * The identifiers a card request carries for the device, by key.
 */
class CardStats(val identifiers: Map<String, String>)
