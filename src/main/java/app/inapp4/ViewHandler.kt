/*
 * Turns a campaign payload into a view, adds it to an activity's content frame, and tracks the
 * shown views and payloads by campaign id until they are removed. l0 runs on the main thread,
 * builds the view through o0 and shows it through Y. Y records the display in storage, logs the
 * impression and may schedule dismissCampaign. dismissCampaign and onConfigurationChanged remove
 * views, clear both maps and, for nudges, clear the nudge records.
 */
package app.inapp4

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.device.DeviceUtils
import app.device.TimeUtils
import app.nortavan.NortaVanEventHelper
import app.registration.NudgeRegistrationType
import app.registration.RegistrationType
import app.sdk.Dimension
import app.sdk.SdkInstance
import app.widget2.WidgetBuilder
import campaigns.Campaign
import com.moengage.inapp.internal.d_2
import enums.ParentOrientation
import app.model.CampaignPayload
import app.model.HtmlCampaignPayload
import app.model.NativeCampaignPayload
import model.DeviceDimensions
import model.WidgetBuilderMeta
import nudge.InAppPosition

/**
 * Builds the view of a campaign and shows it over the activity in front, and removes it again.
 */
internal class ViewHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_ViewHandler"

    /**
     * The views shown, by campaign id.
     */
    private val shownViews = java.util.concurrent.ConcurrentHashMap<String, View>()

    /**
     * The payloads of the views shown, by campaign id.
     */
    private val shownPayloads = java.util.concurrent.ConcurrentHashMap<String, CampaignPayload>()

    /**
     * Builds the campaign's view and shows it on the activity in front, on the main thread.
     */
    fun l0(context: Context, campaign: Campaign, payload: CampaignPayload) {
        // Building and adding views happens on the main thread, as Android view work must.
        DeviceUtils.runOnMainThread {
            val activity = d_2.L()
            val view = activity?.let { o0(payload, InAppUtils.getScreenDimensions(it)) }
            if (activity == null || view == null) {
                sdkInstance.logger.log(1) { "$tag l0() : no activity or view for ${payload.campaignId}" }
                (payload as? NativeCampaignPayload)?.position?.let {
                    // When nothing is shown, a nudge's position is removed from the processing
                    // cache so it is not left marked as in progress. Other payload types need no
                    // clean-up.
                    InAppUtils.removeProcessingNudgeFromCache(sdkInstance, it, payload.campaignId)
                }
                return@runOnMainThread
            }
            Y(activity, view, payload)
        }
    }

    /**
     * The campaign's view, null when it can't be built.
     */
    fun o0(payload: CampaignPayload, deviceDimensions: DeviceDimensions): View? {
        // Returns null when d_2.L() gives null. Otherwise its result is also the Context the views
        // are created with.
        val context = d_2.L() ?: return null
        return try {
            // Only native and HTML payloads get a view here, and any other subtype gives null. Any
            // Throwable while building is logged at level 1 and also gives null.
            when (payload) {
                is NativeCampaignPayload -> buildNativeView(context, payload, deviceDimensions)
                is HtmlCampaignPayload -> WebView(context).apply {
                    id = InAppUtils.getContainerId(payload)
                    loadDataWithBaseURL(null, payload.html, "text/html", "utf-8", null)
                }
                else -> null
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag o0() : " }
            null
        }
    }

    private fun buildNativeView(context: Activity, payload: NativeCampaignPayload, deviceDimensions: DeviceDimensions): View {
        // The nesting is an outer frame carrying the container id, then a white RelativeLayout,
        // then a vertical LinearLayout holding the widgets in list order.
        val inAppView = FrameLayout(context)
        inAppView.id = InAppUtils.getContainerId(payload)
        val primaryContainer = RelativeLayout(context)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        primaryContainer.addView(content)
        primaryContainer.setBackgroundColor(Color.WHITE)
        val widgetBuilder = WidgetBuilder(
            WidgetBuilderMeta(context, sdkInstance, payload, deviceDimensions, context.resources.displayMetrics.density)
        )
        payload.widgets.forEach {
            content.addView(widgetBuilder.createWidget2(it, ParentOrientation.VERTICAL, primaryContainer, Dimension(0, 0), inAppView) {})
        }
        val position = payload.position
        // Sets how the white container sits in the frame. A nudge spans the full width, at the top
        // for TOP and at the bottom for any other position. FULL_SCREEN fills both ways. Anything
        // else, such as a pop-up, is centred over a black backdrop at alpha 128 of 255.
        val params = when {
            position != null -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = if (position == InAppPosition.TOP) Gravity.TOP else Gravity.BOTTOM
            }
            payload.templateType == "FULL_SCREEN" ->
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            else -> {
                inAppView.setBackgroundColor(Color.argb(128, 0, 0, 0))
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            }
        }
        inAppView.addView(primaryContainer, params)
        return inAppView
    }

    /**
     * Shows [view] over [activity]'s content and records the campaign as shown.
     */
    fun Y(activity: Activity, view: View, payload: CampaignPayload) {
        val root = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
        val position = (payload as? NativeCampaignPayload)?.position
        // Sets the params for the frame in the content view. A nudge gets full width, wrapped
        // height, and top or bottom gravity as in buildNativeView. Every other payload fills the
        // content.
        val params = if (position != null) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                if (position == InAppPosition.TOP) Gravity.TOP else Gravity.BOTTOM)
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        root.addView(view, params)
        // The view is recorded before onCampaignShown and before any timed dismiss, so
        // dismissCampaign and onConfigurationChanged can find it by campaign id.
        shownViews[payload.campaignId] = view
        shownPayloads[payload.campaignId] = payload
        onCampaignShown(activity, payload)
        // dismissInterval is in seconds, so 5 posts the dismiss 5000 ms later through the view. A
        // value of 0 or less schedules nothing.
        if (payload.dismissInterval > 0) {
            view.postDelayed({ dismissCampaign(activity, payload.toInAppConfigMeta(sdkInstance), view) }, payload.dismissInterval * 1000)
        }
        InAppUtils.requestAccessibilityFocus(view, payload)
    }

    private fun onCampaignShown(activity: Activity, payload: CampaignPayload) {
        val campaignId = payload.campaignId
        val now = TimeUtils.getCurrentTimeSeconds()
        val metaStorage = InAppSdkRegistry.getMetaStorage(activity, sdkInstance)
        // With stored display state, showCount goes up by one and lastShowTime becomes now, in
        // seconds. A campaign with no stored data is skipped here but is still logged and tracked
        // below.
        metaStorage.getCampaignData(campaignId)?.displayState?.let {
            metaStorage.updateCampaignState(campaignId, it.copy(showCount = it.showCount + 1, lastShowTime = now))
        }
        metaStorage.storeLastShowTime(now)
        // Runs after the storage writes above so the repository's cache takes the new count and
        // show time.
        InAppSdkRegistry.getCampaignRepository(sdkInstance).updateCache(metaStorage)
        (payload as? NativeCampaignPayload)?.position?.let {
            // Only a nudge records its position with the activity's class name, both through d_2
            // and in the repository.
            val activityName = activity.javaClass.name
            d_2.i0(it, activityName)
            d_2.addVisibleNudge(it, activityName)
            InAppSdkRegistry.getCampaignRepository(sdkInstance).addVisibleNudge(campaignId, activityName)
        }
        InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance).logStage(campaignId, "IMPRESSION")
        NortaVanEventHelper.trackInAppShownEvent(sdkInstance, campaignId)
        sdkInstance.logger.log { "$tag onCampaignShown() : $campaignId" }
    }

    /**
     * Removes the campaign's view; a nudge's position on its screen is free again.
     */
    fun dismissCampaign(context: Context, inAppConfigMeta: RegistrationType, view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        shownViews.remove(inAppConfigMeta.campaignId)
        shownPayloads.remove(inAppConfigMeta.campaignId)
        // Only a nudge registration frees its processing and visible entries, and it passes the
        // result of d_2.P().
        if (inAppConfigMeta is NudgeRegistrationType) {
            InAppUtils.removeProcessingAndVisibleNudge(sdkInstance, inAppConfigMeta, d_2.P())
        }
        sdkInstance.logger.log { "$tag dismissCampaign() : ${inAppConfigMeta.campaignId}" }
    }

    /**
     * Removes the shown views whose campaign does not support the new orientation.
     */
    fun onConfigurationChanged(context: Context) {
        val orientation = InAppUtils.getOrientation(context)
        val campaigns = InAppSdkRegistry.getCampaignRepository(sdkInstance).getAllCampaigns()
        // Removing entries from a ConcurrentHashMap while its forEach runs is allowed, because the
        // iteration is weakly consistent and does not throw.
        shownViews.forEach { (campaignId, view) ->
            val campaign = campaigns.firstOrNull { it.meta.campaignId == campaignId } ?: return@forEach
            if (!InAppUtils.isSupportedOrientation(orientation, campaign.meta.supportedOrientations)) {
                // Only a NativeCampaignPayload gives registration data. For an HTML payload this
                // is null, so only its view is removed.
                val inAppConfigMeta = (shownPayloads.remove(campaignId) as? NativeCampaignPayload)?.toInAppConfigMeta(sdkInstance)
                // The view removal is posted to the main thread, while the map entry below is
                // dropped at once.
                DeviceUtils.runOnMainThread {
                    (view.parent as? ViewGroup)?.removeView(view)
                    if (inAppConfigMeta is NudgeRegistrationType) {
                        InAppUtils.removeProcessingAndVisibleNudge(sdkInstance, inAppConfigMeta, d_2.P())
                    }
                }
                shownViews.remove(campaignId)
            }
        }
    }
}
