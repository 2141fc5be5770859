/*
 * Storage contract for inbox messages. A message can be marked clicked either by the message or by
 * its row id, and messages can be fetched all together or by tag.
 */
package inbox.storage

import model.InboxMessage

/**
 * An instance's inbox messages.
 */
interface InboxRepository {
    fun insertMessage(inboxMessage: InboxMessage): Long
    fun deleteMessage(message: InboxMessage): Int
    fun getUnClickedMessageCount(): Long
    fun markMessageClicked(message: InboxMessage): Int
    fun markMessageClickedById(id: Long): Int
    fun deleteAllMessages()
    fun fetchAllMessages(): List<InboxMessage>
    fun fetchMessagesByTag(msgTag: String): List<InboxMessage>
}
