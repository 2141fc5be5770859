package inbox2

import inbox.model.InboxMessage
import inbox.storage.InboxRepository

/**
 * Forwards every call unchanged to the wrapped repository, so each return value and each thrown
 * exception is exactly the local store's. Changing behaviour here changes it for all callers.
 */
class InboxRepositoryWrapper(
    private val localRepository: InboxRepository
): InboxRepository {

    override fun insertMessage(inboxMessage: InboxMessage): Long {
        return localRepository.insertMessage(inboxMessage)
    }

    override fun updateMessage(message: InboxMessage): Int {
        return localRepository.updateMessage(message)
    }

    override fun getLastSyncTime(): Long {
        return localRepository.getLastSyncTime()
    }

    override fun deleteMessageById(id: Long): Int {
        return localRepository.deleteMessageById(id)
    }

    override fun deleteMessage(message: InboxMessage): Int {
        return localRepository.deleteMessage(message)
    }

    override fun clearMessages() {
        return localRepository.clearMessages()
    }

    override fun getAllMessages(): List<InboxMessage> {
        return localRepository.getAllMessages()
    }

    override fun getMessagesByTag(msgTag: String): List<InboxMessage> {
        return localRepository.getMessagesByTag(msgTag)
    }
}
