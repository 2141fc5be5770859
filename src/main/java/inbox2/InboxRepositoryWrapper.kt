/*
 * Implements InboxRepository by forwarding every call unchanged to localRepository and returning
 * its result, with no caching, filtering or error handling of its own.
 */
package inbox2

import model.InboxMessage
import inbox.storage.InboxRepository

/**
 * Fits wherever an InboxRepository is expected; all behaviour, thrown exceptions included, comes
 * from localRepository.
 */
class InboxRepositoryWrapper(
    private val localRepository: InboxRepository
): InboxRepository {

    override fun insertMessage(inboxMessage: InboxMessage): Long {
        return localRepository.insertMessage(inboxMessage)
    }

    override fun markMessageClicked(message: InboxMessage): Int {
        return localRepository.markMessageClicked(message)
    }

    override fun getUnClickedMessageCount(): Long {
        return localRepository.getUnClickedMessageCount()
    }

    override fun markMessageClickedById(id: Long): Int {
        return localRepository.markMessageClickedById(id)
    }

    override fun deleteMessage(message: InboxMessage): Int {
        return localRepository.deleteMessage(message)
    }

    override fun deleteAllMessages() {
        return localRepository.deleteAllMessages()
    }

    override fun fetchAllMessages(): List<InboxMessage> {
        return localRepository.fetchAllMessages()
    }

    /**
     * The tag is passed on as given, so matching follows localRepository's rules.
     */
    override fun fetchMessagesByTag(msgTag: String): List<InboxMessage> {
        return localRepository.fetchMessagesByTag(msgTag)
    }
}
