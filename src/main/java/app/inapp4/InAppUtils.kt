/*
 * Collects stateless helpers that the in-app display code calls while deciding, laying out and
 * presenting campaigns. Several helpers read the same shared state: the campaign repository and
 * module from InAppSdkRegistry for the current contexts and global state, and `d_2.a` for the
 * current activity and nudge cache entries. Eligibility runs the campaign evaluator against that
 * state and records failures. Image loading always hands off to the main thread before building a
 * Glide request. Self-handled results are built from payloads plus campaign display rules and
 * always reach the listener on the main thread, even when no data could be built.
 */
package app.inapp4

import properties.PropertiesBuilder
import campaign.CampaignContext
import campaigndata.CampaignInfo
import campaigndata.CampaignState
import campaigndata.CampaignsData
import campaigndata.SelfHandledData
import org.json.JSONObject
import campaigns.Campaign
import app.registration.RegistrationType as InAppConfigMeta
import app.registration.NudgeRegistrationType as NudgeConfigMeta
import app.registration.RegistrationState as PositionedConfigMeta
import app.device.ClassPathVerifier
import app.device.DeviceUtils
import app.device.TimeUtils.formatDateTime as formatDate
import app.error.SdkRuntimeError
import executor.MainThreadDispatcher
import inapp.CampaignJsonMapper
import inapp.CampaignRepository
import inapp.MetaStorage
import listeners.SelfHandledCampaignsListener as CampaignsListener
import listeners.SelfHandledListener
import app.log.Logger
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.moengage.inapp.internal.d_2
import java.io.File
import java.util.Collections
import org.json.JSONArray
import qe.Border as BorderStyle
import app.model.CampaignPayload
import model.DeviceDimensions
import app.model.NativeCampaignPayload
import app.model.SelfHandledCampaignPayload
import nudge.InAppPosition
import reporting.ExceptionLogger
import app.sdk.Dimension
import app.sdk.SdkInstance
import nortavan.MetaState
import nortavan.ScreenContext
import types.InAppType
import types.Orientation
import types.TriggerReason
import app.widget2.BorderedRoundedTransformation

private const val TAG = "InApp_9.4.0_Utils"

/**
 * Only portrait and landscape configuration values are mapped; any other configuration orientation
 * looks up null and so matches no supported orientation.
 */
private val ORIENTATION_MAP =
    mapOf(Configuration.ORIENTATION_PORTRAIT to Orientation.PORTRAIT, Configuration.ORIENTATION_LANDSCAPE to Orientation.LANDSCAPE)

/**
 * Glide classes that must be loadable before image or GIF in-apps can be rendered; they are
 * checked together with the device-level class list.
 */
private val GLIDE_REQUIRED_CLASSES = arrayOf(
    "com.bumptech.glide.load.MultiTransformation",
    "com.bumptech.glide.load.resource.bitmap.RoundedCorners"
)

internal object InAppUtils {

/**
 * Checks if the required class are present on the class path.
 *
 * @return true if Glide is present
 */
fun hasGifSupport(): Boolean {
    try {
        // Copies the device-level list into a mutable list so the Glide class names can be
        // appended and one verification call covers both sets.
        val requiredClasses = DeviceUtils.getRequiredClasses().toMutableList()
        requiredClasses.addAll(GLIDE_REQUIRED_CLASSES)

        // The verification result is returned as is; the logger gets the negated result as its
        // condition, which ties the runtime error to a failed check.
        return ClassPathVerifier().verifyClassesOnPath(requiredClasses.toTypedArray()).also {
            ExceptionLogger.log(SdkRuntimeError("Glide Library is required for using InApp with image")) { !it }
        }
    } catch (t: Throwable) {
        Logger.print(1) { "$TAG hasGifSupport() Glide library not found" }
        return false
    }
}

// Groups nudges by their meta position and keeps encounter order. Campaigns with no position are
// skipped, so A(TOP), B(null), C(TOP), D(BOTTOM) gives {TOP=[A, C], BOTTOM=[D]}.
fun groupNudgesByPosition(nonIntrusiveNudgeCampaigns: List<Campaign>): Map<InAppPosition, List<Campaign>> {
    val nudgesByPosition = mutableMapOf<InAppPosition, MutableList<Campaign>>()
    for (nudge in nonIntrusiveNudgeCampaigns) {
        val position = nudge.meta.position ?: continue

        if (nudgesByPosition.containsKey(position)) {
            nudgesByPosition[position]?.add(nudge)
            continue
        }

        nudgesByPosition.put(position, mutableListOf(nudge))
    }

    return nudgesByPosition
}

// Upper-cases each entry and maps it to the Orientation enum, so ["portrait", "PORTRAIT"] yields
// {PORTRAIT}. A non-string entry or an unknown name throws out of this method.
fun parseOrientations(jsonArray: JSONArray): Set<Orientation> {
    return mutableSetOf<Orientation>().apply {
        for (i in 0 until jsonArray.length()) {
            val orientation = jsonArray.getString(i).uppercase()
            add(Orientation.valueOf(orientation))
        }
    }
}

fun getOrientation(context: Context): Int {
    return context.resources.configuration.orientation
}

// The device orientation is the raw configuration integer from getOrientation. Any value outside
// ORIENTATION_MAP becomes null, and the result is then false whatever the supported set holds.
fun isSupportedOrientation(deviceOrientation: Int, supportedOrientations: Set<Orientation>): Boolean {
    return supportedOrientations.contains(ORIENTATION_MAP[deviceOrientation])
}

fun getViewSize(view: View): Dimension {
    // Measures with UNSPECIFIED specs so the view reports its natural size, unconstrained by any
    // parent. The measured width may therefore exceed the screen, which isViewWiderThanScreen
    // relies on.
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    return Dimension(view.measuredWidth, view.measuredHeight)
}

fun getScreenSize(context: Context): Dimension {
    val metrics = context.resources.displayMetrics
    return Dimension(metrics.widthPixels, metrics.heightPixels)
}

fun getStatusBarHeight(context: Context): Int {
    var result = 0
    // Looks up the platform dimension by name; a missing resource gives id 0, so the height stays
    // 0.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun getNavigationBarHeight(context: Context): Int {
    val resources = context.resources
    // Same lookup as the status bar height; returns 0 when the platform does not define the
    // dimension.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    if (resourceId > 0) {
        return resources.getDimensionPixelSize(resourceId)
    }
    return 0
}

fun getContainerId(campaignPayload: CampaignPayload): Int {
    // Native payloads get their primary container view id plus 20000, so view id 7 gives 20007.
    // Every other type gets 20001. A failure, such as a NATIVE type that is not a
    // NativeCampaignPayload, logs and returns -1.
    return try {
        // Native campaigns are offset by their view id, all others share one id
        if (campaignPayload.getType() == InAppType.NATIVE) {
            (campaignPayload as NativeCampaignPayload).primaryContainer.viewId + 20000
        } else {
            20001
        }
    } catch (t: Throwable) {
        Logger.print { "getContainerIdFromCampaignPayload() : $campaignPayload" }
        -1
    }
}

fun isCampaignEligibleForDisplay(
    context: Context,
    sdkInstance: SdkInstance,
    campaign: Campaign,
    payload: CampaignPayload
): Boolean {
    // Gathers a snapshot of the current contexts, activity name, global state, orientation and
    // notification permission, then hands it all to the evaluator in one call. A missing activity
    // name is passed on as an empty string.
    val campaignConditionsMatcher = CampaignEvaluator(sdkInstance)
    val currentInAppContext = InAppSdkRegistry.getCampaignRepository(sdkInstance).currentContexts()
    val currentActivity = d_2.a.N() ?: ""
    val moduleState = InAppSdkRegistry.getModule(context, sdkInstance).getGlobalState()
    val orientation = getOrientation(context)
    val isPushOptInShown = DeviceUtils.hasNotificationPermission(context)
    val triggerReason = campaignConditionsMatcher.checkEligibility(
        inAppCampaign = campaign,
        message = currentInAppContext,
        currentActivityName = currentActivity,
        globalState = moduleState,
        orientation = orientation,
        isPushOptInShown = isPushOptInShown,
        context = context,
    )

    // Any reason other than SUCCESS is reported to the handler helper together with the payload
    // before false is returned, so each rejected display is tracked.
    if (triggerReason != TriggerReason.SUCCESS) {
        sdkInstance.logger.log(3) { "$TAG isCampaignEligibleForDisplay() : Cannot show in-app, conditions don't satisfy." }
        InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance).trackEvaluationFailure(payload, triggerReason)
        return false
    }

    return true
}

fun setViewAccessible(view: View) {
    // Screen-reader focusability can only be set from API 28 (P) on; older devices still get
    // marked important for accessibility.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        view.isScreenReaderFocusable = true
    }

    view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
}

fun isModuleEnabled(context: Context, sdkInstance: SdkInstance): Boolean {
    val module = InAppSdkRegistry.getModule(context, sdkInstance)
    if (!module.isEnabled()) {
        Logger.print { "$TAG isModuleEnabled() : InApp Module is disabled." }
        return false
    }
    return true
}

fun canShowInApp(context: Context, sdkInstance: SdkInstance): Boolean {
    // Both the module flag and the handler's permission must hold; the handler is not consulted
    // when the module is disabled.
    val canShow = (isModuleEnabled(context, sdkInstance) && InAppSdkRegistry.getHandler(sdkInstance).isInAppAllowed())
    sdkInstance.logger.log { "$TAG canShowInApp() : Can show InApp? $canShow" }
    return canShow
}

fun removeProcessingAndVisibleNudge(sdkInstance: SdkInstance, inAppConfigMeta: InAppConfigMeta, activityName: String) {
    // Only configuration types that carry a position are handled; any other type returns without
    // logging or touching the cache.
    val position = when (inAppConfigMeta) {
        is PositionedConfigMeta -> inAppConfigMeta.position
        is NudgeConfigMeta -> inAppConfigMeta.position
        else -> return
    }

    sdkInstance.logger.log { "$TAG removeProcessingAndVisibleNudgeFromCache() : $inAppConfigMeta" }

    removeProcessingAndVisibleNudgeFromCache(
        sdkInstance = sdkInstance,
        position = position,
        campaignId = inAppConfigMeta.campaignId,
        activityName = activityName
    )
}

@SuppressLint("AccessibilityFocus")
fun requestAccessibilityFocus(inAppView: View, payload: CampaignPayload) {
    // The announcement runs on the calling thread right away; only the focus request is posted to
    // the main thread.
    inAppView.announceForAccessibility("Popup has appeared")

    DeviceUtils.runOnMainThread {
        Logger.print { "$TAG requestAccessibilityFocus() : Requesting accessibility focus for InApp: ${payload.getCampaignId()}" }
        setViewAccessible(inAppView)

        Logger.print { "${inAppView.tag} requestAccessibilityFocus() : Sending accessibility event" }
        // Focus is requested first and the selection event is sent after it, so that screen
        // readers move onto the in-app view.
        inAppView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        inAppView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
    }
}

fun isSameCampaignPath(campaignPath1: JSONObject, campaignPath2: JSONObject): Boolean {
    return isSameJsonValue(campaignPath1, campaignPath2)
}

// Compares JSON structurally. Objects need equal key counts, and each key of the first must exist
// in the second with an equal value, so key order is ignored: {"a":1,"b":[2]} equals
// {"b":[2],"a":1}. Arrays are compared by index, so [2,3] does not equal [3,2]. Leaf values use
// equals().
private fun isSameJsonValue(first: Any?, second: Any?): Boolean = when {
    first is JSONObject && second is JSONObject -> first.length() == second.length() &&
        first.keys().asSequence().all { second.has(it) && isSameJsonValue(first.opt(it), second.opt(it)) }
    first is JSONArray && second is JSONArray -> first.length() == second.length() &&
        (0 until first.length()).all { isSameJsonValue(first.opt(it), second.opt(it)) }
    else -> first == second
}

fun isViewWiderThanScreen(context: Context, view: View): Boolean {
    val screenSize = getScreenSize(context)
    val viewSize = getViewSize(view)

    // True only when the unconstrained measured width exceeds the display width in pixels; equal
    // widths count as fitting.
    return screenSize.getWidth() < viewSize.getWidth()
}

fun isCampaignShownInCache(inAppCache: CampaignRepository, campaignId: String): Boolean {
    return inAppCache.shownCampaignIds().contains(campaignId)
}

fun isCampaignShownInActivity(
    inAppCache: CampaignRepository,
    currentActivity: String,
    campaignId: String
): Boolean {
    // An activity with no entry in the map counts as not shown.
    return inAppCache.activityCampaignMap()[currentActivity]?.contains(campaignId) ?: false
}

fun hasDelayConfigured(campaign: Campaign): Boolean {
    // -1 is the value meaning no delay configured; any other value, including 0, counts as a
    // delay.
    return campaign.meta.displayControl.delay != -1L
}

fun getScreenDimensions(context: Context): DeviceDimensions {
    return DeviceDimensions(
        screenSize = getScreenSize(context),
        statusBarHeight = getStatusBarHeight(context),
        navigationBarHeight = getNavigationBarHeight(context),
    )
}

private fun removeProcessingAndVisibleNudgeFromCache(
    sdkInstance: SdkInstance,
    position: InAppPosition,
    campaignId: String,
    activityName: String,
) {
    // Clears the nudge cache entries for this position and activity, then the repository's
    // processing and visible entries for the campaign. A failure at any step is logged and ends
    // the removal silently.
    try {
        sdkInstance.logger.log { "$TAG removeProcessingAndVisibleNudgeFromCache() : position: $position campaignId: $campaignId" }

        val cache = d_2.a
        cache.k0(position, activityName)
        cache.i0(position, activityName)

        val controller = InAppSdkRegistry.getCampaignRepository(sdkInstance)
        controller.removeProcessingNudge(campaignId)
        controller.removeVisibleNudge(campaignId = campaignId, activityName = activityName)

    } catch (t: Throwable) {
        sdkInstance.logger.log(1) { "$TAG removeProcessingAndVisibleNudgeFromCache() : " }
    }
}

fun removeProcessingNudgeFromCache(
    sdkInstance: SdkInstance,
    position: InAppPosition,
    campaignId: String
) {
    try {
        sdkInstance.logger.log { "$TAG removeProcessingNudgeFromCache() : position: $position campaignId: $campaignId" }
        val cache = d_2.a
        // Unlike the combined removal, the cache entry is keyed by a value read from the cache
        // itself rather than a caller-supplied activity name, and visible nudges are left
        // untouched.
        cache.i0(position, cache.P())

        InAppSdkRegistry.getCampaignRepository(sdkInstance).apply {
            removeProcessingNudge(campaignId)
        }
    } catch (t: Throwable) {
        sdkInstance.logger.log(1) { "$TAG removeProcessingNudgeFromCache() : " }
    }
}

fun requestGif(
    sdkInstance: SdkInstance,
    context: Context, imageView: ImageView,
    gifFile: File,
    borderStyle: BorderStyle?,
    radius: Float
) {
    // Switches to the main thread first; loadImage then posts once more to the main handler before
    // the Glide request is built.
    DeviceUtils.runOnMainThread {
        loadGifOnMainThread(sdkInstance, context, imageView, gifFile, borderStyle, radius)
    }
}

private fun loadGifOnMainThread(
    sdkInstance: SdkInstance,
    context: Context,
    imageView: ImageView,
    file: File,
    borderStyle: BorderStyle?,
    radius: Float
) {
    sdkInstance.logger.log { "$TAG loadGifOnMainThread() : loading GIF" }
    // Passes isGIF = true so loadImageInternal builds a GIF request for the file source.
    loadImage(context, sdkInstance, imageView, file, borderStyle, radius, true)
}

fun loadImage(
    context: Context,
    sdkInstance: SdkInstance,
    imageView: ImageView,
    src: Any,
    borderStyle: BorderStyle?,
    radius: Float,
    isGIF: Boolean
) {
    sdkInstance.logger.log { "$TAG loadImage () : will load bitmap. borderRadius: $borderStyle" }
    // The work is always queued through the handler, even when called on the main thread, so the
    // image is applied after the current message finishes.
    MainThreadDispatcher.handler.post {
        loadImageInternal(context, src, sdkInstance, isGIF, borderStyle, radius, imageView)
    }
}

private fun loadImageInternal(
    context: Context,
    src: Any,
    sdkInstance: SdkInstance,
    isGIF: Boolean,
    borderStyle: BorderStyle?,
    radius: Float,
    imageView: ImageView,
) {
    try {
        val request = Glide.with(context).run {
            // A Bitmap source wins over the GIF flag. Any non-Bitmap source with isGIF false
            // throws here, and the catch below only logs it, so the view is left unchanged.
            return@run when {
                src is Bitmap -> {
                    sdkInstance.logger.log { "$TAG loadImage () : src is Bitmap" }
                    asBitmap()
                }

                isGIF -> {
                    sdkInstance.logger.log { "$TAG loadImage () : src is Gif" }
                    asGif()
                }

                else -> throw Exception("loadImage(): src type is not supported")
            }
        }

        // The same border-and-radius transformation is applied to bitmaps and GIFs before loading
        // into the view.
        request.transform(BorderedRoundedTransformation(borderStyle, radius)).load(src).into(imageView)
        sdkInstance.logger.log { "$TAG loadImage () : completed" }
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "$TAG loadImage () : " }
    }
}

/**
 * Callback on platform when self handled data available
 *
 * @param payload: campaign payload
 * @param campaign: campaign data
 * @param listener: platform listener
 */
fun onSelfHandledAvailable(
    sdkInstance: SdkInstance,
    payload: SelfHandledCampaignPayload?,
    campaign: Campaign?,
    listener: SelfHandledListener?
) {
    sdkInstance.logger.log { "$TAG onSelfHandledAvailable() : Payload: $payload" }

    // Without a listener, nothing is built and no callback is made.
    if (listener == null) {
        sdkInstance.logger.log(1) { "$TAG onSelfHandledAvailable() : Listener is null, cannot pass callback" }
        return
    }

    var data: SelfHandledData? = null
    // A missing payload, missing content or missing campaign still results in a callback, but with
    // null data.
    if (payload?.getContent() == null || campaign == null) {
        sdkInstance.logger.log(1) { "$TAG onSelfHandledAvailable() : Payload is null" }
    } else {
        val campaignInfo = CampaignInfo(
            payload.getCampaignId(),
            payload.getCampaignName(),
            payload.getCampaignContext()
        )
        // The display rules come from the campaign record, not the payload, so both are needed to
        // build the state.
        val campaignState = CampaignState(
            payload.getContent(),
            payload.getDismissInterval(),
            campaign.meta.displayControl.rules
        )

        data = SelfHandledData(
            campaignInfo = campaignInfo,
            accountMeta = DeviceUtils.getAccountMeta(sdkInstance),
            campaignState = campaignState
        )
    }

    sdkInstance.logger.log { "$TAG onSelfHandledAvailable() : Notifying listener, data: $data" }
    // The listener is always invoked on the main thread, whichever thread produced the data.
    DeviceUtils.runOnMainThread {
        listener.onAvailable(data)
    }

}

fun onSelfHandledCampaignsAvailable(
    sdkInstance: SdkInstance,
    campaigns: List<CampaignPayload>, campaignRecords: List<Campaign>?, listener: CampaignsListener?
) {
    sdkInstance.logger.log { "$TAG onSelfHandledCampaignsAvailable() : Payload: $campaigns" }

    if (listener == null) {
        sdkInstance.logger.log(1) { "$TAG onSelfHandledCampaignsAvailable() : Listener is null, cannot pass callback" }
        return
    }

    // Stays empty when campaignRecords is null, so the listener then receives an empty campaign
    // list.
    val selfHandledCampaigns = mutableListOf<SelfHandledData>()
    if (campaignRecords != null) {
        val accountMeta = DeviceUtils.getAccountMeta(sdkInstance)
        campaigns.forEach {
            try {
                // Payloads that are not self-handled are skipped without logging.
                if (it is SelfHandledCampaignPayload) {
                    val campaignInfo = CampaignInfo(it.getCampaignId(), it.getCampaignName(), it.getCampaignContext())
                    val campaignState = CampaignState(
                        it.getContent(),
                        it.getDismissInterval(),
                        campaignRecords.first { c -> c.meta.campaignId == it.getCampaignId() }
                            .meta.displayControl.rules
                    )
                    selfHandledCampaigns.add(SelfHandledData(campaignInfo, accountMeta, campaignState))
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$TAG onSelfHandledCampaignsAvailable(): " }
            }
        }
    }

    DeviceUtils.runOnMainThread {
        // Account meta is read again here, separately from the value used to build each entry.
        listener.onAvailable(CampaignsData(DeviceUtils.getAccountMeta(sdkInstance), selfHandledCampaigns))
    }
}

fun getNortaVanMeta(repository: MetaStorage): MetaState? {
    Logger.print { "$TAG getNortaVanMeta() :" }
    return repository.getMetaState()
}

fun getNortaVanCampaign(repository: MetaStorage, metaState: MetaState?, mapper: CampaignJsonMapper): Campaign? {
    Logger.print { "$TAG getNortaVanCampaign() :" }
    // Returns null when there is no meta state or it has no campaign id. Otherwise the stored
    // campaign entity is looked up and mapped to a record.
    metaState?.campaignId?.let {
        val existingCampaign = repository.getCampaignData(it)
        if (existingCampaign == null) {
            Logger.print(1) { "$TAG updateNortaVanCampaignIfExists() : Test Campaign not found in Meta Response" }
            return null
        }

        return mapper.entityToRecord(existingCampaign)
    }
    return null
}

/**
 * Add campaign properties to the given PropertiesBuilder.
 *
 * @param properties The PropertiesBuilder to add properties to.
 * @param campaignId The campaign ID.
 * @param campaignName The campaign name.
 */
fun addCampaignProperties(
    properties: PropertiesBuilder,
    campaignId: String,
    campaignName: String,
    dynamicEventAttributes: CampaignContext? = null
) {
    // The campaign id and name are added first, then every attribute from the campaign context in
    // its iteration order.
    properties.addAttribute("campaign_id", campaignId)
        .addAttribute("campaign_name", campaignName)

    dynamicEventAttributes?.let {
        it.attributes.forEach { property ->
            properties.addAttribute(property.key, property.value)
        }
    }
}


/**
 * To log all current in-app state
 */
fun logCurrentInAppState(context: Context, sdkInstance: SdkInstance) {
    // Reads the current activity, contexts and global state for logging only; nothing is changed.
    sdkInstance.logger.log { "$TAG logCurrentInAppState() : Current Activity: ${d_2.a.N()}" }
    sdkInstance.logger.log { "$TAG logCurrentInAppState() : InApp-Context: ${InAppSdkRegistry.getCampaignRepository(sdkInstance).currentContexts()}" }

    val globalState = InAppSdkRegistry.getModule(context, sdkInstance).getGlobalState()
    // Both timestamps are formatted for the log, so the last show time can be compared with the
    // current device time against the global delay.
    sdkInstance.logger.log {
        "$TAG logCurrentInAppState() : \n" +
            " Global Delay: ${globalState.getGlobalDelay()}\n" +
            " Last campaign show at: ${globalState.getLastShowTime().formatDate()}\n" +
            " Current Time: ${globalState.getCurrentDeviceTime().formatDate()}"
    }
}

fun getCurrentInAppContext(sdkInstance: SdkInstance): ScreenContext {
    return ScreenContext(
        screenName = d_2.a.N() ?: "",
        contexts = InAppSdkRegistry.getCampaignRepository(sdkInstance).currentContexts(),
    )
}

// Rejects null, blank text and the literal strings "undefined" and "null"; "  " and "null" both
// give false.
internal fun isValidString(text: String?) =
    text != "undefined" && text != "null" && text != null && text.isNotBlank()

// Only the two literal strings are rejected; unlike isValidString, null and blank strings pass.
internal fun isValidObject(text: Any?) = text != "undefined" && text != "null"


fun isCampaignValidInContext(sdkInstance: SdkInstance, currentContexts: Set<String>, campaignContexts: Set<String>?): Boolean {
    return try {
        sdkInstance.logger.log { "$TAG isCampaignValidInContext() : currentContext=$currentContexts, campaignContexts=$campaignContexts " }

        // A campaign with no contexts is valid in any context, including an empty current set.
        if (campaignContexts.isNullOrEmpty()) {
            sdkInstance.logger.log { "$TAG isCampaignValidInContext() : campaign context is empty" }
            return true
        }

        // Valid when the sets share at least one entry. With current {home} and campaign {home,
        // cart} it is valid; with current {} and campaign {cart} it is not.
        return if (Collections.disjoint(currentContexts, campaignContexts)) {
            sdkInstance.logger.log { "$TAG isCampaignValidInContext() : invalid campaign context" }
            false
        } else {
            sdkInstance.logger.log { "$TAG isCampaignValidInContext() : campaign context is valid" }
            true
        }
    } catch (t: Throwable) {
        // Any failure while checking counts as not valid in context.
        sdkInstance.logger.log(1, t) { "$TAG isCampaignValidInContext() : " }
        false
    }
}

    /**
     * With no activity in front no campaign can be checked; each is counted as such.
     */
    fun onActivityNameUnavailable(campaigns: List<Campaign>, sdkInstance: SdkInstance) {
        // Each campaign is logged under the ACTIVITY_UNAVAILABLE stage by its campaign id; an
        // empty list logs nothing.
        campaigns.forEach { InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance).logStage(it.meta.campaignId, "ACTIVITY_UNAVAILABLE") }
    }
}
