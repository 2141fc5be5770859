/*
 * Turns an incoming push Bundle into a posted Android notification for one SdkInstance, and passes
 * dismiss and click events to the app listener or the click handler. handleNotification runs under
 * a per-object lock. It sends the payload through a chain of checks that throw to abort, parses it
 * into a CampaignPayload, builds a NotificationCompat.Builder, stores the campaign, posts the
 * notification, and may re-post it once a template or image style has been applied. Heads-up
 * campaigns are posted only after styling; other campaigns are posted first and then re-posted
 * silently. The update and re-notification flags decide whether impressions, inbox saving and
 * listener callbacks happen.
 */
package notification.handler

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.device.DeviceUtils.hasNotificationPermission as isPushPermissionGranted
import app.device.TimeUtils.getCurrentTimeMillis
import app.device.runOnBackground
import app.error.SdkConfigError
import app.messaging.CampaignPayloadParser
import app.sdk.SdkInstance
import binder.ActivityBinder
import click.NotificationClickHandler
import com.moengage.pushbase.activities.PushTracker
import com.moengage.pushbase.push.PushMessageListener
import androidx.core.app.NotificationCompat
import model.MetaData
import model.RegistrationState
import reporting.ExceptionLogger
import garbeto.TemplateHandler
import sentinels.CampaignPayload
import payload.MoEPayloadChecker

/**
 * InstanceRegistry caches one handler per SdkInstance, so the mutable fields below are shared by
 * every payload that arrives for that instance.
 */
internal class NotificationHandler(private val sdkInstance: SdkInstance) {

    private val tag = "PushBase_9.2.2_NotificationHandler"

    /**
     * Serializes handleNotification so that two payloads cannot interleave their changes to
     * pushListener and updateApplied; notifyNotificationCleared and onNotificationClick do not
     * take this lock.
     */
    private val lock = Any()

    /**
     * Holds the gating checks that handleNotification and its helpers consult: SDK state, payload
     * validity, duplicates, latest campaign, environment, multiple-notification setting and
     * template results.
     */
    private val validator = LoaderSettings(sdkInstance)

    /**
     * Read once here and read again in handleNotification before any callback, so each payload
     * uses the listener the component holds at that moment.
     */
    private var pushListener = InstanceRegistry.getInstanceComponent(sdkInstance).pushMessageListener

    // Set when the application supplied its own builder for the notification.
    private var updateApplied = false

    /**
     * Every rejection throws IllegalStateException, and the catch below only logs it, so a
     * rejected payload shows nothing and the caller never sees an error.
     */
    internal fun handleNotification(context: Context, payload: Bundle) {
        synchronized(lock) {
            var collapseKey: String? = null
            try {
                sdkInstance.logger.log { "$tag handleNotification() : Will process notification payload." }

                ExceptionLogger.log(
                    SdkConfigError("Push permission missing to display the notification")
                ) {
                    !isPushPermissionGranted(context)
                }

                // The payload-type and SDK-state checks run before parsing, so a foreign payload
                // or a bad state is rejected without a CampaignPayload ever being built.
                if (!MoEPayloadChecker.getInstance().isMoEngagePayload(payload)) {
                    throw IllegalStateException("Not a MoEngage payload, will not process.")
                }

                if (!validator.isSdkStateValid(context)) {
                    throw IllegalStateException("Cannot show notification in current SDK state.")
                }

                val campaignPayload = CampaignPayloadParser(sdkInstance).parse(payload)
                // Captured before any later check can throw, so the finally block can clear the
                // collapsed state for this key even when the campaign is then rejected.
                collapseKey = campaignPayload.metaData.collapseKey

                // Queued on the task manager before the silent and validity checks, so
                // server-driven config is still processed for payloads that those checks drop.
                processServerDrivenConfig(context, campaignPayload)

                if (SilentCampaignChecker().isSilent(campaignPayload)) {
                    // The silent-push mark is recorded before the throw, so the silent state is
                    // stored even though nothing is posted.
                    ActivityBinder(sdkInstance).markSilentPush(context, true)
                    throw IllegalStateException("Cannot show campaign, silent push")
                }

                if (!validator.isPayloadValid(campaignPayload)) {
                    throw IllegalStateException(
                        "Cannot show notification, either payload is " +
                                "invalid or not enough meta data to show campaign."
                    )
                }

                if (validator.isAlreadyShown(context, campaignPayload)) {
                    throw IllegalStateException("Campaign already shown, cannot show campaign again.")
                }

                // The previous campaign's alarms are cancelled before the latest-notification
                // check, so they are cancelled even when this payload is then dropped as outdated.
                if (campaignPayload.metaData.previousCampaignId != null) {
                    cancelAlarmForPreviousNotification(context, campaignPayload)
                    if (!validator.isLatestNotification(context, campaignPayload)) {
                        throw IllegalStateException("Notification with ${campaignPayload.metaData.previousCampaignId} is not latest, ignoring.")
                    }
                }

                // The app id read from the payload may be null, and it is passed to
                // isEnvironmentMatching as it is.
                if (!validator.isEnvironmentMatching(payload.getString("moe_app_id", null), sdkInstance.config.environmentInfo.environment)) {
                    throw IllegalStateException("Campaign not suitable for currently set environment.")
                }

                // Refreshed here so that the callbacks below, and buildNotification, use the
                // component's current listener.
                pushListener = InstanceRegistry.getInstanceComponent(sdkInstance).pushMessageListener

                // This callback is sent before the app is asked whether to display, so it also
                // fires for notifications that the app then declines.
                notifyNotificationReceived(context, campaignPayload)

                // If the listener's t returns false, processing ends through the catch block and
                // nothing is posted.
                if (!pushListener.t(context, payload)) {
                    throw IllegalStateException("Application does not want to display the notification, ignoring.")
                }

                val isReNotification = CampaignUtils.isReNotification(payload)
                sdkInstance.logger.log { "$tag handleNotification() : isReNotification: $isReNotification" }

                // Only a first delivery is time-stamped, so a re-notification keeps the received
                // time it was stored with.
                if (!isReNotification) {
                    payload.putLong("MOE_MSG_RECEIVED_TIME", getCurrentTimeMillis())
                }

                // When the metadata marks an update and this delivery is not a re-notification,
                // nothing is posted and the campaign goes to processInboxOnlyCampaign instead; new
                // campaigns and all re-notifications take this branch.
                if (!campaignPayload.metaData.isUpdate || isReNotification) {
                    // This runs before storeCampaignId, so a cancel here reads the tag of the
                    // previously shown notification, not the tag of this one.
                    handleShowMultipleNotification(context, campaignPayload)

                    val notificationTag = CampaignUtils.getNotificationTag(campaignPayload)

                    val clickIntent = getNotificationIntent(context, campaignPayload)
                    val builderHelper = NotificationBuilderHelper(context, sdkInstance, campaignPayload)

                    // Heads-up here means the remote config enables it and the campaign's channel
                    // has high importance; buildNotification works this out again on its own.
                    val isHighPriority = shouldShowHeadsUp(context, campaignPayload)
                    val builder = buildNotification(context, campaignPayload, builderHelper, clickIntent)
                    // Stored once built, so the stored payload holds the time of this first post.
                    storeCampaignId(context, campaignPayload, notificationTag = notificationTag)

                    // The listener's m gets the builder before build() is called, so anything it
                    // changes on the builder is part of the notification built next.
                    pushListener.m(builder, context, campaignPayload)

                    val notification = builder.build()

                    pushListener.k(notification, context, payload)

                    // The group summary is posted before the child notification.
                    postSummaryNotificationIfRequired(context, builderHelper, campaignPayload)
                    // Only a persistent campaign that is being re-notified skips this first post;
                    // heads-up campaigns are held back until their styling is finished.
                    if (!campaignPayload.metaData.isPersistent || !isReNotification) {
                        if (!isHighPriority) {
                            CampaignUtils.postNotification(context, notification, notificationTag)
                        }
                    }
                    postNotificationProcessing(context, campaignPayload, isHighPriority)
                    var render = false
                    // A non-heads-up notification has already been posted at this point, so the
                    // post-received callback goes out now; heads-up campaigns send it after their
                    // single post further down.
                    if (!isHighPriority) {
                        notifyPostNotificationReceived(context, payload)
                    }
                    // With an app-supplied builder, the template and style steps are skipped; a
                    // heads-up notification that was not posted earlier is posted now. The flag is
                    // cleared first so the next payload starts from false.
                    if (updateApplied) {
                        updateApplied = false
                        if (isHighPriority) {
                            CampaignUtils.postNotification(context, notification, notificationTag)
                            notifyPostNotificationReceived(context, payload)
                        }
                        return
                    }
                    if (validator.shouldBuildTemplate(context, campaignPayload)) {
                        val templateState =
                            buildTemplate(context, campaignPayload, builder, clickIntent)
                        sdkInstance.logger.log {
                            "$tag handleNotification() : Template State: $templateState"
                        }
                        render = validator.isTemplateRendered(templateState)
                        // A heads-up notification has not been shown yet, so when the template
                        // collapse fails it gets big text before its only post.
                        if (!templateState.isCollapseSuccessful && isHighPriority) {
                            sdkInstance.logger.log {
                                "$tag handleNotification() : Collapse Failed, applying big text style"
                            }
                            builderHelper.applyBigTextStyle(builder)
                        }
                        // A re-notification whose template reports no render backup stops here,
                        // before the re-post below.
                        if (isReNotification && !templateState.hasRenderBackup) {
                            sdkInstance.logger.log {
                                "$tag handleNotification() : Re-Rendering backup not required"
                            }
                            return
                        }
                    } else if (isHighPriority) {
                        builderHelper.applyBigTextStyle(builder)

                    }

                    // Image style is the fallback when no template rendered and there is some text
                    // to show. For example, with render false, a blank title and a non-blank text,
                    // the image style is applied and render becomes true.
                    if (!render && (!campaignPayload.title.isNullOrBlank() ||
                                !campaignPayload.text.isNullOrBlank())
                    ) {
                        sdkInstance.logger.log { "$tag handleNotification() : Build image notification." }
                        builderHelper.applyImageStyle(builder)
                        render = true
                    }

                    // A non-heads-up notification with no new rendering keeps its first post
                    // unchanged.
                    if (!render && !isHighPriority) {
                        sdkInstance.logger.log { "$tag handleNotification() : re-posting not required." }
                        return
                    }

                    // The re-post of a non-heads-up notification is made silent so the update does
                    // not alert a second time; a heads-up post is the first one and still alerts.
                    if (!isHighPriority) {
                        sdkInstance.logger.log { "$tag handleNotification() : Posting Notification Update as silent" }
                        builder.setSilent(true)
                    }
                    val updatedNotification = builder.build()
                    // Posted under the same tag as the first post.
                    CampaignUtils.postNotification(context, updatedNotification, notificationTag)

                    if (isHighPriority) {
                        notifyPostNotificationReceived(context, payload)
                    }
                    return
                }
                sdkInstance.logger.log { "$tag handleNotification() : Campaign should only be saved in inbox, will save and return." }
                processInboxOnlyCampaign(context, campaignPayload)
            } catch (exception: Throwable) {
                sdkInstance.logger.log(1, exception) {
                    "$tag handleNotification() : "
                }
            } finally {
                // Runs on every exit once a collapse key has been parsed, whether the call posted,
                // returned early or threw.
                if (collapseKey != null) {
                    StylizedBasicBuilder(sdkInstance).clearCollapsedState(collapseKey)
                }
            }
        }
    }

    /**
     * Updates skip both steps. The inbox save is queued on the task manager, while the impression
     * is logged synchronously together with the heads-up flag.
     */
    private fun postNotificationProcessing(
        context: Context,
        campaignPayload: CampaignPayload,
        isHighPriority: Boolean
    ) {
        sdkInstance.logger.log { "$tag postNotificationProcessing() : " }
        if (!CampaignUtils.isNotificationUpdate(campaignPayload)) {
            sdkInstance.logger.log { "$tag postNotificationProcessing() : Will add campaign to inbox if needed" }
            sdkInstance.taskManager.execute {
                CampaignUtils.addNotificationToInboxIfRequired(context, sdkInstance, campaignPayload)
            }
            NotificationTracker.logNotificationImpression(
                context,
                sdkInstance,
                campaignPayload.payload,
                isHighPriority
            )
        }
        sdkInstance.logger.log { "$tag postNotificationProcessing() : completed postNotificationProcessing()" }
    }

    /**
     * The summary is posted using the group key as its tag, and only when the campaign has a group
     * and either summary notifications are enabled or the campaign is an inbox campaign.
     */
    private fun postSummaryNotificationIfRequired(
        context: Context,
        builderHelper: NotificationBuilderHelper,
        campaignPayload: CampaignPayload
    ) {
        sdkInstance.logger.log { "$tag postSummaryNotificationIfRequired(): " }
        val groupKey = campaignPayload.metaData.groupKey
        if (groupKey != null &&
            (sdkInstance.remoteConfig.pushConfig.notificationConfig.isSummaryNotificationEnabled ||
                    campaignPayload.metaData.isInboxCampaign)
        ) {
            CampaignUtils.postNotification(context, builderHelper.buildSummaryNotification(), groupKey)
        }
    }

    /**
     * Unlike postNotificationProcessing, the inbox save here runs on the calling thread.
     * isInboxOnly is true, so the last-shown campaign id and tag keep pointing at the notification
     * on screen.
     */
    private fun processInboxOnlyCampaign(context: Context, campaignPayload: CampaignPayload) {
        sdkInstance.logger.log {
            "$tag processInboxOnlyCampaign() : Campaign need not be shown in notification drawer. Will be saved in inbox."
        }
        NotificationTracker.logNotificationImpression(context, sdkInstance, campaignPayload.payload)
        CampaignUtils.addNotificationToInboxIfRequired(context, sdkInstance, campaignPayload)
        storeCampaignId(context, campaignPayload, true, null)
    }

    /**
     * Runs on the task manager and not under the lock; the payload config is processed before the
     * campaign config.
     */
    private fun processServerDrivenConfig(context: Context, campaignPayload: CampaignPayload) {
        sdkInstance.taskManager.execute {
            sdkInstance.logger.log { "$tag processServerDrivenConfig() : Processing server driven config" }
            val configProcessor = ServerDrivenConfigProcessor(sdkInstance)
            configProcessor.processPayloadConfig(context, campaignPayload.payload)
            configProcessor.processCampaignConfig(context, campaignPayload)
        }
    }

    /**
     * The app's builder from the listener's v is requested only for non-updates. If it is
     * non-null, updateApplied is set; if it is null, the SDK builder from builderHelper is used.
     */
    private fun buildNotification(
        context: Context,
        campaignPayload: CampaignPayload,
        builderHelper: NotificationBuilderHelper,
        clickIntent: Intent
    ): NotificationCompat.Builder {
        sdkInstance.logger.log { "$tag buildNotification() : " }
        val isUpdate = CampaignUtils.isNotificationUpdate(campaignPayload)
        var builder: NotificationCompat.Builder? = null
        if (!isUpdate) {
            builder = pushListener.v(context, campaignPayload)
            if (builder != null) {
                updateApplied = true
            }
        }
        if (builder == null) {
            builder = builderHelper.getNotificationBuilder()
            // Big text is applied here only to non-heads-up notifications; heads-up styling is
            // decided later in handleNotification.
            if (!shouldShowHeadsUp(context, campaignPayload)) {
                sdkInstance.logger.log { "$tag buildNotification() : Applying Big Text Style" }
                builderHelper.applyBigTextStyle(builder)
            }
        }
        // Default settings and the click intent are applied to both app-supplied and SDK builders.
        builderHelper.applyDefaultSettings(builder)
        builderHelper.setClickIntent(builder, clickIntent)
        // Updates reuse the time stored on the first post: it is kept with the stored campaign
        // payload, which a re-notification re-posts.
        if (!isUpdate) {
            campaignPayload.payload.putLong("moe_notification_posted_time", getCurrentTimeMillis())
            campaignPayload.details.value.put("moe_notification_posted_time", campaignPayload.payload.getLong("moe_notification_posted_time"))
        }
        builder.setWhen(campaignPayload.payload.getLong("moe_notification_posted_time"))
        // Updates are built silent so that replacing an earlier post does not alert again.
        builder.setSilent(isUpdate)
        val groupKey = campaignPayload.metaData.groupKey
        if (groupKey != null) {
            // Uses the same group key as the summary in postSummaryNotificationIfRequired, so the
            // two are grouped together.
            builder.setGroup(groupKey)
        }
        return builder
    }

    /**
     * A blank stored tag means there is nothing to remove. Otherwise the notification is cancelled
     * with the shared NOTIFICATION_ID and that tag, and TemplateHandler is told of the dismissal
     * if the last campaign's payload is still stored.
     */
    private fun removeExistingNotificationFromDrawer(context: Context) {
        sdkInstance.logger.log { "$tag removeExistingNotificationFromDrawerIfAny() : " }
        val storage = InstanceRegistry.getStorage(context, sdkInstance)
        val notificationTag = storage.getLastShownNotificationTag()
        if (!notificationTag.isBlank()) {
            CampaignUtils.cancelNotification(context, CampaignUtils.NOTIFICATION_ID, notificationTag)
            val campaignId = storage.getLastShownCampaignId()
            if (campaignId != null) {
                val campaignPayload = storage.getCampaignPayloadById(campaignId)
                if (campaignPayload != null) {
                    TemplateHandler.onNotificationDismissed(context, campaignPayload.payload, sdkInstance)
                }
            }
        }
    }

    /**
     * The campaign payload is stored only for non-updates. The last-shown id and tag change only
     * for shown campaigns, and a null tag leaves the previously stored tag in place.
     */
    private fun storeCampaignId(
        context: Context,
        campaignPayload: CampaignPayload,
        isInboxOnly: Boolean = false,
        notificationTag: String?
    ) {
        sdkInstance.logger.log { "$tag storeCampaignId() : Storing campaign id: ${campaignPayload.campaignId}" }
        val storage = InstanceRegistry.getStorage(context, sdkInstance)
        if (!CampaignUtils.isNotificationUpdate(campaignPayload)) {
            storage.storeCampaign(
                campaignPayload.campaignId,
                campaignPayload.metaData.previousCampaignId,
                campaignPayload.details.value
            )
        }
        if (!isInboxOnly) {
            storage.storeLastShownCampaignId(campaignPayload.campaignId)
            if (notificationTag != null) {
                storage.storeLastShownNotificationTag(notificationTag)
            }
        }
    }

    /**
     * For a template update the builder alerts only once. A template impression is logged only
     * when the template rendered and the campaign is not an update.
     */
    private fun buildTemplate(
        context: Context,
        campaignPayload: CampaignPayload,
        builder: NotificationCompat.Builder,
        clickIntent: Intent
    ): RegistrationState {
        sdkInstance.logger.log { "$tag buildTemplate() : Will try to build rich notification." }
        val templateState = TemplateHandler.buildTemplate(
            context,
            MetaData(campaignPayload, builder, clickIntent),
            sdkInstance
        )
        sdkInstance.logger.log { "$tag buildTemplate() : Template State: $templateState" }
        if (validator.isTemplateUpdate(campaignPayload, templateState)) {
            builder.setOnlyAlertOnce(true)
        }
        if (validator.isTemplateRendered(templateState) && !CampaignUtils.isNotificationUpdate(campaignPayload)) {
            NotificationTracker.logTemplateImpression(context, sdkInstance, campaignPayload)
        }
        return templateState
    }

    /**
     * Depends on the previous campaign having been saved by storeCampaignId; if no payload is
     * stored under that id, no alarm is cancelled.
     */
    private fun cancelAlarmForPreviousNotification(context: Context, campaignPayload: CampaignPayload) {
        sdkInstance.logger.log { "$tag cancelAlarmForPreviousNotification() : " }
        val previousCampaignId = campaignPayload.metaData.previousCampaignId
        if (previousCampaignId != null) {
            val previousPayload =
                InstanceRegistry.getStorage(context, sdkInstance).getCampaignPayloadById(previousCampaignId)
            if (previousPayload != null) {
                TemplateHandler.cancelTemplateAlarms(context, sdkInstance, previousPayload.payload)
                CampaignUtils.cancelNotificationAlarm(context, sdkInstance, previousPayload.payload)
                CampaignUtils.cancelUpdateAlarm(context, sdkInstance, previousPayload.payload)
            }
        }
    }

    private fun getNotificationIntent(context: Context, campaignPayload: CampaignPayload): Intent {
        sdkInstance.logger.log { "$tag getNotificationIntent() : Fetching notification intent. $campaignPayload" }
        val intent = Intent(context, PushTracker::class.java)
        // The action is set to the current time, so intents built in different milliseconds do not
        // compare equal under Intent.filterEquals.
        intent.action = "" + getCurrentTimeMillis()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(campaignPayload.payload)
        return intent
    }

    private fun handleShowMultipleNotification(
        context: Context,
        campaignPayload: CampaignPayload
    ) {
        // Inbox campaigns never remove the notification that is already shown.
        if (!campaignPayload.metaData.isInboxCampaign) {
            if (validator.isMultipleNotificationDisabled(context, campaignPayload)) {
                // only single notification should show, older notification should not be visible.
                sdkInstance.logger.log {
                    "$tag handleShowMultipleNotification() : showMultipleNotification is disabled, " +
                            "cancelling notification update."
                }
                removeExistingNotificationFromDrawer(context)
            }
        }
    }

    private fun shouldShowHeadsUp(
        context: Context,
        campaignPayload: CampaignPayload
    ): Boolean {
        val shouldSdkReadyPriorityAvailable =
            sdkInstance.remoteConfig.pushConfig.notificationConfig.isHeadsUpEnabled

        // When heads-up is disabled in remote config, the channel is never looked up.
        if (!shouldSdkReadyPriorityAvailable) {
            return false
        }
        val isSdkChannelHighImportance = isHighImportanceChannel(context, campaignPayload.channelId)

        if (isSdkChannelHighImportance) {
            return true
        }
        return false
    }

    private fun isHighImportanceChannel(context: Context, channelId: String): Boolean {
        val notificationManager =
            context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Below Android O there are no notification channels, so this returns false; a channel id
        // with no matching channel also gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = notificationManager.getNotificationChannel(channelId)

            if (channel != null && NotificationManager.IMPORTANCE_HIGH == channel.importance) {
                return true
            }
        }
        return false
    }

    internal fun notifyNotificationCleared(context: Context, payload: Bundle) {
        sdkInstance.logger.log { "$tag notifyNotificationCleared() : Notifying notification Clear/dismiss" }
        // Reads the listener from the component at call time and runs on a background thread
        // without the handler lock.
        runOnBackground {
            InstanceRegistry.getInstanceComponent(sdkInstance)
                .pushMessageListener
                .x(context, payload)
        }
    }

    private fun notifyNotificationReceived(context: Context, campaignPayload: CampaignPayload) {
        sdkInstance.logger.log { "$tag notifyNotificationReceived() : Notifying notification received if required." }
        // Skipped for re-notifications, so this callback fires only on a campaign's first
        // delivery.
        if (!CampaignUtils.isReNotification(campaignPayload.payload)) {
            runOnBackground {
                pushListener.B(context, campaignPayload.payload)
            }
        }
    }

    private fun notifyPostNotificationReceived(context: Context, payload: Bundle) {
        sdkInstance.logger.log { "$tag notifyPostNotificationReceived() : Passing onPostNotificationReceived() callback if required" }
        // The same re-notification check as notifyNotificationReceived, so the post callback also
        // fires only on first delivery.
        if (!CampaignUtils.isReNotification(payload)) {
            runOnBackground {
                pushListener.D(context, payload)
            }
        }
    }

    internal fun onNotificationClick(activity: Activity, payload: Bundle) {
        try {
            sdkInstance.logger.log { "$tag onNotificationClick() : Will process notification click." }
            val appHandledRedirection =
                InstanceRegistry.getInstanceComponent(sdkInstance).pushMessageListener.z(activity, payload)
            // When the listener's z returns true, the SDK click handling is skipped entirely; any
            // exception is logged and not rethrown.
            if (appHandledRedirection) {
                sdkInstance.logger.log { "$tag onNotificationClick() : Application handled redirection, will not process further." }
                return
            }
            sdkInstance.logger.log { "$tag onNotificationClick() : SDK processing notification click" }

            val clickHandler = NotificationClickHandler(sdkInstance)
            clickHandler.handleClick(activity, payload)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag onNotificationClick() : " }
        }
    }

}
