package cards.model.action

import cards.model.type.ActionType
import cards.model.type.NavigationType

/** What tapping a card element does. */
open class Action(val actionType: ActionType)

/** Opens [value] (a screen or a link, by [navigationType]) with [kvPairs] as extras. */
class NavigateAction(actionType: ActionType, val value: String, val navigationType: NavigationType, val kvPairs: Map<String, Any>) :
    Action(actionType)
