package model

import nortavan.ScreenContext

/**
 * A test in-app funnel event: its name, the screen it happened on and its attributes.
 */
class InAppEvent(
    trackingId: String,
    contextAttributes: ScreenContext,
    eventAttributes: EventAttributes = EventAttributes()
) {
    val eventName: String = trackingId
    val currentState: ScreenContext = contextAttributes
    val attributes: EventAttributes = eventAttributes

    override fun toString(): String = "InAppEvent(eventName=$eventName, currentState=$currentState, attributes=$attributes)"
}
