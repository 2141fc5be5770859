/*
 * Carries out the actions that an in-app campaign attaches to its widgets, such as dismissing,
 * navigating, tracking, calling, texting, sharing, copying, setting text, asking for notification
 * permission and running host-app callbacks. handleAction is the single dispatcher. Composite
 * actions (user input, condition, rating change) look up a widget in the campaign view and feed
 * each nested action back into handleAction, so nested actions are handled recursively. Actions
 * that the host app may intercept are first wrapped in an ActionRequest carrying the campaign id,
 * name, template type and account metadata, then offered to the registered PayloadHandler. The
 * SDK's own behaviour runs only if the handler is absent or does not claim the action.
 */
package app.inapp4

import executor.MainThreadDispatcher
import listeners.PayloadHandler
import request.ActionRequest
import request.CampaignInfo
import request.RequestContext
import model.CustomAction
import model.InAppAction
import model.NavigateAction
import model.RequestNotificationAction
import types.ActionType
import types.NavigationType
import analytics.AnalyticsHelper
import app.device.DeviceUtils
import app.sdk.SdkInstance
import app.trigger.TriggerUtils
import core.device.MetaDataProvider
import properties.PropertiesBuilder
import handlers.BaseActionHandler
import app.model.CampaignPayload
import actions.CallAction
import actions.ConditionAction
import actions.CopyAction
import actions.NavigateToSettingsAction
import actions.RatingChangeAction
import actions.SetTextAction
import actions.ShareAction
import actions.SmsAction
import actions.TrackAction
import actions.UserInputAction
import widgets.TrackType
import widgets.WidgetType
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.moe.pushlibrary.activities.MoEActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the Activity that shows the campaign, which every intent, clipboard, settings and
 * analytics call uses as its context. It also holds the SDK instance that supplies the logger, the
 * instance id and the registry lookups.
 */
internal class InAppActionHandler(
    private val context: Activity,
    private val sdkInstance: SdkInstance
) : BaseActionHandler() {

    /**
     * Prefix put on every log line from this class, so log output can be filtered to this handler.
     */
    private val logTag = "InApp_9.4.0_ActionHandler"

    fun executeCustomAction(action: InAppAction, payload: CampaignPayload) {
        if (action !is CustomAction) {
            sdkInstance.logger.log(1) {
                "$logTag customAction() : Not a custom Action, ${payload.campaignId}"
            }
            return
        }

        // Without a registered host handler there is nothing to run, so the action is dropped
        // silently, without even a log line.
        val handler = InAppSdkRegistry.getModule(context, sdkInstance).payloadHandler ?: return
        val request = ActionRequest(
            context = RequestContext(
                payload = CampaignInfo(
                    campaignId = payload.campaignId,
                    campaignName = payload.campaignName,
                    campaignType = payload.templateType
                ),
                deviceInfo = DeviceUtils.getAccountMeta(sdkInstance)
            ),
            action = action
        )

        // The handler is posted to the main thread, so this method returns before it runs. The
        // runnable therefore runs outside handleAction's try/catch, which is why runHandlerSafely
        // needs its own.
        MainThreadDispatcher.handler.post {
            runHandlerSafely(handler, request)
        }
    }

    /**
     * Catches any Throwable from host code and logs it, so a failing callback cannot crash the
     * posted main-thread task.
     */
    private fun runHandlerSafely(handler: PayloadHandler, request: ActionRequest) {
        try {
            handler.handle(request)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag customAction() : " }
        }
    }

    /**
     * Wraps one filter in an "and" group that has a single member. For example, {"rating":{...}}
     * becomes {"filter_operator":"and","filters":[{"rating":{...}}]}. This is the shape
     * TriggerUtils.evaluateCondition is given in handleCondition.
     */
    fun buildAndFilter(filter: JSONObject): JSONObject {
        val and = JSONObject()
        and.put("filter_operator", "and")
        val filters = JSONArray()
        filters.put(filter)
        and.put("filters", filters)
        return and
    }

    /**
     * Reads the current value of a rating widget and routes it into the nested actions. Widget
     * types other than RATING and CUSTOM_RATING match no branch of the when, so they do nothing.
     */
    fun handleUserInput(view: View, action: InAppAction, payload: CampaignPayload) {
        sdkInstance.logger.log { "$logTag userInputAction() : " }
        if (action !is UserInputAction) {
            sdkInstance.logger.log(1) { "$logTag userInputAction() : Not a valid user input action, ${payload.campaignId}" }
            return
        }
        sdkInstance.logger.log { "$logTag userInputAction() : User input action: $action" }

        when (action.widgetType) {
            WidgetType.RATING, WidgetType.CUSTOM_RATING -> {
                // widget views are created with their id offset by 30000
                val baseViewId = action.widgetId + 30000
                val ratingView = view.findViewById<View>(baseViewId)
                if (ratingView == null) {
                    sdkInstance.logger.log(1) {
                        "$logTag userInputAction() : Did not find widget for id"
                    }
                    return
                }
                if (ratingView !is RatingBar) {
                    sdkInstance.logger.log(1) {
                        "$logTag userInputAction() : given view is not rating, aborting, ${payload.campaignId}"
                    }
                    return
                }
                val ratingValue = ratingView.rating
                // Nested actions run in list order. Tracking actions get the rating injected, and
                // every other type is sent back through handleAction with the same root view.
                action.actions.forEach { subAction ->
                    if (subAction.type == ActionType.TRACK_DATA) {
                        when ((subAction as TrackAction).trackType) {
                            TrackType.EVENT -> {
                                // Writes the rating into the action's own attributes map, so a
                                // later run of the same action overwrites the "rating" key rather
                                // than adding a new one. A rating of 4.5 is sent as the event
                                // property rating=4.5.
                                subAction.attributes.put("rating", ratingValue)
                                trackEvent5(subAction, payload.campaignId)
                            }

                            TrackType.USER_ATTRIBUTE -> {
                                // Sets the attribute directly with the rating as its value,
                                // without the blank-name check or the null-value check in
                                // trackUserAttribute5.
                                AnalyticsHelper.setUserAttribute(
                                    context = context,
                                    attributeName = subAction.name.trim(),
                                    attributeValue = ratingValue,
                                    appId = sdkInstance.instanceMeta.instanceId
                                )
                            }
                        }
                    } else {
                        handleAction(view, subAction, payload)
                    }
                }
            }
        }
    }

    /**
     * Dismisses the campaign whatever the action's concrete type is. The action argument appears
     * only in the log line.
     */
    fun handleDismiss(action: InAppAction, view: View, payload: CampaignPayload) {
        sdkInstance.logger.log {
            "$logTag dismissAction() : $action, Campaign Id: ${payload.campaignId}"
        }
        InAppSdkRegistry.getHandler(sdkInstance).P1().dismissCampaign(
            context,
            payload.toInAppConfigMeta(sdkInstance),
            view
        )
    }

    /**
     * Offers the navigation to the host handler first, then falls back to building an intent from
     * navigationType.
     */
    fun handleNavigate(action: InAppAction, payload: CampaignPayload) {
        sdkInstance.logger.log {
            "$logTag navigateAction() : $action, Campaign Id: ${payload.campaignId}"
        }
        if (action !is NavigateAction) {
            sdkInstance.logger.log(1) {
                "$logTag navigateAction() : Not a navigation action, ${payload.campaignId}"
            }
            return
        }
        sdkInstance.logger.log { "$logTag navigateAction() : $action" }

        val payloadHandler = InAppSdkRegistry.getModule(context, sdkInstance).payloadHandler
        val request = ActionRequest(
            context = RequestContext(
                payload = CampaignInfo(
                    campaignId = payload.campaignId,
                    campaignName = payload.campaignName,
                    campaignType = payload.templateType
                ),
                deviceInfo = DeviceUtils.getAccountMeta(sdkInstance)
            ), action = action
        )
        // This expression short-circuits. With no handler, or with a RICH_LANDING action, handle
        // is never called. In the other cases the handler's boolean return decides whether the SDK
        // stays out, so a handler returning false still gets the default navigation.
        val isHandledByClient =
            payloadHandler != null && action.navigationType != NavigationType.RICH_LANDING && payloadHandler.handle(
                request
            )
        if (isHandledByClient) {
            sdkInstance.logger.log { "$logTag navigateAction() : Navigation handled by client." }
            return
        }

        var navigationIntent: Intent? = null
        when (action.navigationType) {
            NavigationType.SCREEN -> {
                // Loads the target class by name. A name that does not resolve throws
                // ClassNotFoundException to the caller, and handleAction logs it.
                val intent = Intent(context, Class.forName(action.target))
                val bundle = Bundle()
                // Every extra value is stored as a string through toString. For example, an extra
                // count=3 arrives in the target activity as the string "3".
                action.extras?.forEach {
                    bundle.putString(it.key, it.value.toString())
                }
                // The bundle is attached only when it holds at least one entry, so an empty or
                // null extras map adds no extras to the intent.
                if (!bundle.isEmpty) {
                    intent.putExtras(bundle)
                }
                navigationIntent = intent
            }

            NavigationType.DEEP_LINKING -> {
                // A null extras map is treated as empty, so the target is turned into the Uri
                // without any added parameters.
                val deepLinkUri = DeviceUtils.buildDeepLinkUri(action.target, action.extras ?: emptyMap())
                navigationIntent = Intent(Intent.ACTION_VIEW, deepLinkUri)
            }

            NavigationType.RICH_LANDING -> {
                // Opens the URL in an embedded web-view activity only when DeviceUtils reports a
                // WebView is available. Otherwise navigationIntent stays null and nothing is
                // started.
                if (DeviceUtils.isWebViewAvailable(context)) {
                    val webUri = DeviceUtils.buildDeepLinkUri(action.target, action.extras ?: emptyMap())
                    val webIntent = Intent(context, MoEActivity::class.java)
                    webIntent.putExtra("gcm_webUrl", webUri.toString())
                    webIntent.putExtra("isEmbeddedWebView", true)
                    navigationIntent = webIntent
                } else {
                    sdkInstance.logger.log { "$logTag navigateAction() : Web View Disabled." }
                }
            }
        }
        // Stays null when the rich-landing branch finds no WebView, in which case navigation ends
        // quietly after the log.
        if (navigationIntent != null) {
            context.startActivity(navigationIntent)
        }
    }

    /**
     * Opens the notification settings screen, but only for a NavigateToSettingsAction. Errors are
     * caught and logged here, so they never reach the caller.
     */
    fun handleNavigateToSettings(action: InAppAction, payload: CampaignPayload) {
        try {
            sdkInstance.logger.log { "$logTag navigateToNotificationSettingsAction() : " }
            if (action !is NavigateToSettingsAction) {
                sdkInstance.logger.log(1) {
                    "$logTag navigateToNotificationSettingsAction() : Not a NavigateToSettingsAction, ${payload.campaignId}"
                }
                return
            }
            MetaDataProvider.openNotificationSettings(context)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag navigateToNotificationSettingsAction() : " }
        }
    }

    /**
     * Central dispatcher that every action, including each nested one, goes through. Any Throwable
     * from a branch is caught and logged, so one failing action does not stop the sibling actions
     * that a composite is iterating.
     */
    fun handleAction(inAppView: View, action: InAppAction, payload: CampaignPayload) {
        try {
            when (action.type) {
                ActionType.DISMISS -> handleDismiss(action, inAppView, payload)
                ActionType.NAVIGATE -> handleNavigate(action, payload)
                ActionType.TRACK_DATA -> handleTrack(action, payload.campaignId)
                ActionType.CALL -> handleCall(action, payload.campaignId)
                ActionType.COPY_TEXT -> handleCopy(action, payload.campaignId)
                ActionType.SMS -> handleSms(action, payload.campaignId)
                ActionType.SHARE -> handleShare(action, payload.campaignId)
                ActionType.CUSTOM_ACTION -> executeCustomAction(action, payload)
                ActionType.CONDITION_ACTION -> handleCondition(inAppView, action, payload)
                ActionType.USER_INPUT -> handleUserInput(inAppView, action, payload)
                ActionType.REQUEST_NOTIFICATION_PERMISSION -> handleRequestNotificationPermission(
                    action,
                    payload
                )

                ActionType.NAVIGATE_SETTINGS_NOTIFICATIONS -> handleNavigateToSettings(
                    action,
                    payload
                )

                ActionType.RATING_CHANGE -> handleRatingChange(inAppView, action, payload)
                ActionType.SET_TEXT -> handleSetText(inAppView, action, payload)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag onActionPerformed() : " }
        }
    }

    /**
     * Runs each nested action in order through handleAction. It does not read the rating widget
     * itself.
     */
    fun handleRatingChange(view: View, action: InAppAction, payload: CampaignPayload) {
        try {
            sdkInstance.logger.log { "$logTag ratingChangeAction() : " }
            if (action !is RatingChangeAction) {
                sdkInstance.logger.log(1) {
                    "$logTag ratingChangeAction() : Not a RatingChangeAction, ${payload.campaignId}"
                }
                return
            }
            action.actions.forEach { subAction ->
                handleAction(view, subAction, payload)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag ratingChangeAction() : " }
        }
    }

    /**
     * Permission flow: offer the request to the host handler, and otherwise either ask the OS for
     * the permission or send the user to settings.
     */
    fun handleRequestNotificationPermission(action: InAppAction, payload: CampaignPayload) {
        try {
            sdkInstance.logger.log { "$logTag requestNotificationPermissionAction() : " }
            if (action !is RequestNotificationAction) {
                sdkInstance.logger.log(1) {
                    "$logTag requestNotificationPermissionAction() : Not a RequestNotificationAction, ${payload.campaignId}"
                }
                return
            }
            // The current request count comes from the registry counter. It is passed to the host
            // as the order field and decides below whether the system prompt is used.
            val requestCount =
                InAppSdkRegistry.getRequestCounter(context, sdkInstance)
                    .count
            val payloadHandler = InAppSdkRegistry.getModule(context, sdkInstance).payloadHandler
            val request = ActionRequest(
                context = RequestContext(
                    payload = CampaignInfo(
                        campaignId = payload.campaignId,
                        campaignName = payload.campaignName,
                        campaignType = payload.templateType
                    ),
                    deviceInfo = DeviceUtils.getAccountMeta(sdkInstance)
                ),
                action = RequestNotificationAction(action = action.type, order = requestCount)
            )
            val isHandledByClient = payloadHandler != null && payloadHandler.handle(request)
            if (isHandledByClient) {
                sdkInstance.logger.log {
                    "$logTag requestNotificationPermissionAction() : Request Notification handled by client."
                }
                return
            }

            // Runtime notification permission only exists from API 33. Older devices always go to
            // settings.
            if (Build.VERSION.SDK_INT < 33) {
                sdkInstance.logger.log {
                    "$logTag requestNotificationPermissionAction() : SDK version is < 33, redirecting to Notification Settings page."
                }
                MetaDataProvider.openNotificationSettings(context)
            } else if (requestCount >= 2) {
                sdkInstance.logger.log {
                    "$logTag requestNotificationPermissionAction() : requestCount:  $requestCount >= 2, redirecting user to Notification Settings page."
                }
                MetaDataProvider.openNotificationSettings(context)
            } else {
                // Extras handed to requestPermission, tagging the prompt with the campaign name
                // and the "two step opt-in" flow label.
                val extras = mapOf(
                    "campaign_name" to payload.campaignName,
                    "flow" to "two step opt-in"
                )
                MetaDataProvider.requestPermission(context, extras)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag requestNotificationPermissionAction() : " }
        }
    }

    /**
     * Sets the text of a campaign TextView and makes it visible.
     */
    fun handleSetText(view: View, action: InAppAction, payload: CampaignPayload) {
        try {
            sdkInstance.logger.log { "$logTag setTextAction() : " }
            if (action !is SetTextAction) {
                sdkInstance.logger.log(1) {
                    "$logTag setTextAction() : Not a SetTextAction, ${payload.campaignId}"
                }
                return
            }
            // Uses the same widgetId + 30000 lookup as handleUserInput and handleCondition, so the
            // offset must stay the same in all three places.
            view.findViewById<TextView>(action.widgetId + 30000).apply {
                text = action.text
                visibility = View.VISIBLE
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag setTextAction() : " }
        }
    }

    /**
     * Shares the action's text. Blank or whitespace-only text is rejected before shareText is
     * called.
     */
    fun handleShare(action: InAppAction, campaignId: String) {
        sdkInstance.logger.log { "$logTag shareAction() : Will try to share text" }
        if (action !is ShareAction) {
            sdkInstance.logger.log { "$logTag shareAction() : Not a valid share action. $campaignId" }
            return
        }
        sdkInstance.logger.log { "$logTag shareAction() : $action" }
        if (action.text.isBlank()) {
            sdkInstance.logger.log(1) { "$logTag shareAction() : Text empty, aborting. $campaignId" }
            return
        }

        shareText(context, action.text)
    }

    /**
     * Starts a call only when the number is non-blank and passes isValidNumber. Otherwise the
     * attempt is logged and abandoned.
     */
    fun handleCall(action: InAppAction, campaignId: String) {
        sdkInstance.logger.log { "$logTag callAction() : Will try to trigger call intent" }
        if (action !is CallAction) {
            sdkInstance.logger.log { "$logTag callAction() : Not a valid call action. $campaignId" }
            return
        }
        sdkInstance.logger.log { "$logTag callAction() : $action" }
        if (action.number.isBlank() || !isValidNumber(action.number)) {
            sdkInstance.logger.log { "$logTag callAction() : Empty/Invalid number. $campaignId" }
            return
        }
        callNumber(context, action.number)
    }

    /**
     * Opens the SMS composer with the number and body pre-filled. Both must be non-blank. This
     * method has no try/catch of its own, so a startActivity failure is logged only when the call
     * comes through handleAction.
     */
    fun handleSms(action: InAppAction, campaignId: String) {
        sdkInstance.logger.log { "$logTag smsAction() : will try to trigger sms intent" }
        if (action !is SmsAction) {
            sdkInstance.logger.log { "$logTag smsAction() : Not a valid sms action. $campaignId" }
            return
        }
        sdkInstance.logger.log { "$logTag smsAction() : Sms Action: $action" }
        if (action.number.isBlank() || action.message.isBlank()) {
            sdkInstance.logger.log(1) { "$logTag smsAction() : Number or message is null, $campaignId" }
            return
        }
        // The smsto: scheme together with ACTION_SENDTO targets messaging apps. For example,
        // number 12345 gives the Uri smsto:12345.
        val smsUri = Uri.parse("smsto:${action.number}")
        val smsIntent = Intent(Intent.ACTION_SENDTO, smsUri)
        smsIntent.putExtra("sms_body", action.message)
        context.startActivity(smsIntent)
    }

    /**
     * Reads a rating widget and runs the actions of each branch whose filter matches the rating.
     */
    fun handleCondition(view: View, action: InAppAction, payload: CampaignPayload) {
        try {
            sdkInstance.logger.log { "$logTag conditionAction() : " }
            if (action !is ConditionAction) {
                sdkInstance.logger.log(1) {
                    "$logTag conditionAction() : Not a valid condition action, ${payload.campaignId}"
                }
                return
            }
            sdkInstance.logger.log { "$logTag conditionAction() : Condition Action: $action" }
            val baseViewId = action.widgetId + 30000
            val conditionView = view.findViewById<View>(baseViewId)
            if (conditionView == null) {
                sdkInstance.logger.log(1) {
                    "$logTag conditionAction() : Did not find view with id, ${payload.campaignId}"
                }
                return
            }
            if (conditionView !is RatingBar) {
                sdkInstance.logger.log(1) {
                    "$logTag conditionAction() : Given view is not a rating widget, ${payload.campaignId}"
                }
                return
            }
            val widgetValue: Float = conditionView.rating
            val data = JSONObject()
            // The rating Float is widened to Double under the "rating" key, which the branch
            // filters are evaluated against.
            data.put("rating", widgetValue.toDouble())
            // Branches are evaluated independently, and every matching branch runs, not just the
            // first. With rating 4.0, branches for "rating >= 3" and "rating >= 4" would both
            // fire, in list order.
            action.branches.forEach { conditionBranch ->
                if (TriggerUtils.evaluateCondition(
                        sdkInstance, buildAndFilter(conditionBranch.filters), data
                    )
                ) {
                    conditionBranch.actions.forEach { action ->
                        handleAction(view, action, payload)
                    }
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag conditionAction() : " }
        }
    }

    /**
     * Copies the action's text to the clipboard. Blank text is rejected before the copy.
     */
    fun handleCopy(action: InAppAction, campaignId: String) {
        sdkInstance.logger.log { "$logTag copyAction() : $action, Campaign Id: $campaignId" }
        if (action !is CopyAction) {
            sdkInstance.logger.log(1) { "$logTag copyAction() : Not a valid copy action, $campaignId" }
            return
        }
        sdkInstance.logger.log { "$logTag copyAction() : $action" }
        if (action.text.isBlank()) {
            sdkInstance.logger.log(1) { "$logTag copyAction() : Text to copy is blank, aborting $campaignId" }
            return
        }

        // A null label is passed as an empty string.
        DeviceUtils.copyToClipboard(context, action.text, action.label ?: "")
    }

    /**
     * Sends a TrackAction to either event tracking or user-attribute tracking, based on trackType.
     */
    fun handleTrack(action: InAppAction, campaignId: String) {
        sdkInstance.logger.log { "$logTag trackAction() : " }
        if (action !is TrackAction) {
            sdkInstance.logger.log { "$logTag trackAction() : Not a valid track action. $campaignId" }
            return
        }
        when (action.trackType) {
            TrackType.EVENT -> trackEvent5(action, campaignId)

            TrackType.USER_ATTRIBUTE -> trackUserAttribute5(action, campaignId)
        }
    }

    /**
     * Tracks an event with the trimmed name and the action's attributes as properties. Because
     * isBlank also rejects whitespace-only names, the trimmed name is never empty.
     */
    fun trackEvent5(action: TrackAction, campaignId: String) {
        sdkInstance.logger.log { "$logTag trackEvent() : " }
        if (action.name.isBlank()) {
            sdkInstance.logger.log { "$logTag trackEvent() : Event name is blank, cannot track. $campaignId" }
            return
        }
        val props = PropertiesBuilder()
        // Each attribute is copied into PropertiesBuilder, including a "rating" key that
        // handleUserInput may have injected earlier.
        action.attributes.forEach { attribute ->
            props.addAttribute(attribute.key, attribute.value)
        }
        AnalyticsHelper.trackEventForApp(
            context = context,
            eventName = action.name.trim(),
            properties = props,
            appId = sdkInstance.instanceMeta.instanceId
        )
    }

    /**
     * Sets a user attribute from the action's value under the trimmed name. Blank names are
     * rejected with a log line.
     */
    fun trackUserAttribute5(action: TrackAction, campaignId: String) {
        sdkInstance.logger.log {
            "$logTag trackUserAttribute() : $action, Campaign Id: $campaignId"
        }
        if (action.name.isBlank()) {
            sdkInstance.logger.log {
                "$logTag trackUserAttribute() : Attribute name is blank, cannot track, $campaignId"
            }
            return
        }
        val name = action.name.trim()
        val value: Any? = action.value
        // A null value ends tracking without any log, unlike the blank-name case above.
        if (value == null) {
            return
        }
        AnalyticsHelper.setUserAttribute(
            context = context,
            attributeName = name,
            attributeValue = value,
            appId = sdkInstance.instanceMeta.instanceId
        )
    }
}
