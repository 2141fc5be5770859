package action

import types.ActionType

/** An action of an inbox message. */
open class NavigationAction(val actionType: ActionType)

/** Opens [navigationUrl] (a screen name or a link, by [navigationType]) with [keyValuePairs] as extras. */
class NavigationActionData(
    actionType: ActionType,
    val navigationType: types.NavigationType,
    val navigationUrl: String,
    val keyValuePairs: Map<String, Any>
) : NavigationAction(actionType)
