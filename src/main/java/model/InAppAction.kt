package model

import types.ActionType
import types.NavigationType

/**
 * An action of an in-app widget; the subclasses carry what their type needs.
 */
open class InAppAction(val type: ActionType) {
    override fun toString(): String = "${javaClass.simpleName}(type=$type)"
}

/**
 * Handed to the app's payload handler with its key-value pairs.
 */
class CustomAction(val keyValuePairs: Map<String, Any>) : InAppAction(ActionType.CUSTOM_ACTION)

class NavigateAction(val navigationType: NavigationType, val target: String, val extras: Map<String, Any>?) :
    InAppAction(ActionType.NAVIGATE)

/**
 * Asks for the notification permission; [order] counts the requests made before.
 */
class RequestNotificationAction(action: ActionType, val order: Int) : InAppAction(action)
