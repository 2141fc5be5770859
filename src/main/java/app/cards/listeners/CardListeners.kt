/*
 * Single-method callbacks for card results, declared as fun interfaces so Kotlin callers can pass
 * lambdas. InboxCallback gets null when CardHandler failed to build the inbox data.
 */
package app.cards.listeners

import app.cards.model.InboxData
import app.cards.model.NewCardCountResult
import app.cards.model.RegistrationState
import app.cards.model.UnClickedCardCountResult

fun interface ElementSelector {
    fun onSelected(result: RegistrationState)
}

fun interface InboxCallback {
    fun onSyncComplete(data: InboxData?)
}

fun interface NewCardCountCallback {
    fun onResult(result: NewCardCountResult)
}

fun interface UnClickedCardCountCallback {
    fun onResult(result: UnClickedCardCountResult)
}
