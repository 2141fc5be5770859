package cards2

import java.util.Collections

/**
 * One instance's card state for this process: which cards were delivered, impressed, shown or
 * deleted, and the cards held for the open inbox.
 */
internal class CardCache {
    val deliveredCards: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    val impressedCards: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    val shownCards: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    val deletedIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    val inboxSessionCache: MutableMap<String, Any> = Collections.synchronizedMap(mutableMapOf())
}
