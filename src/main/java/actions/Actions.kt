package actions

import model.InAppAction
import org.json.JSONObject
import types.ActionType
import widgets.TrackType
import widgets.WidgetType

class CallAction(val number: String) : InAppAction(ActionType.CALL)

class SmsAction(val number: String, val message: String) : InAppAction(ActionType.SMS)

class CopyAction(val text: String, val label: String?) : InAppAction(ActionType.COPY_TEXT)

class ShareAction(val text: String) : InAppAction(ActionType.SHARE)

class NavigateToSettingsAction : InAppAction(ActionType.NAVIGATE_SETTINGS_NOTIFICATIONS)

/**
 * Tracks an event with [attributes], or sets the user attribute [name] to [value].
 */
class TrackAction(val trackType: TrackType, val name: String, val attributes: MutableMap<String, Any>, val value: Any?) :
    InAppAction(ActionType.TRACK_DATA)

/**
 * Runs the actions of each branch whose filter holds for the rating of the widget [widgetId].
 */
class ConditionAction(val widgetId: Int, val branches: List<ConditionBranch>) : InAppAction(ActionType.CONDITION_ACTION)

class ConditionBranch(val filters: JSONObject, val actions: List<InAppAction>)

/**
 * Runs its actions with the value of the rating widget [widgetId].
 */
class UserInputAction(val widgetType: WidgetType, val widgetId: Int, val actions: List<InAppAction>) :
    InAppAction(ActionType.USER_INPUT)

class RatingChangeAction(val actions: List<InAppAction>) : InAppAction(ActionType.RATING_CHANGE)

class SetTextAction(val widgetId: Int, val text: String) : InAppAction(ActionType.SET_TEXT)
