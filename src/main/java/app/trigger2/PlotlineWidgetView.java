/*
 * Hosts a remotely configured widget in a LinearLayout slot keyed by an element id, and renders
 * either a single step view or a stories view, optionally with a header step above it. Each
 * constructor inflates a fixed slot layout, registers a listener with the ActivityBinder singleton
 * and queues a pending-campaign callback with the SDK singleton. renderView then either shows a
 * labelled placeholder or posts a WidgetLoadTask to EventBus, whose result flows into
 * loadWidgetContent and on to main-looper posts that build the real views. Renders report their
 * measured size in dp, or 0x0 when nothing is shown, to the optional SizeCallback. A static set
 * de-duplicates "show" tracking across instances, and an optional Handler re-polls the campaign on
 * an interval while the view stays attached.
 */
package app.trigger2;

import view.ActivityBinder;
import app.plotline.view.DebugEvent;
import app.plotline.view.DebugLog;
import app.plotline.view.LottieCache;
import app.plotline.view.MapBuilder;
import app.plotline.view.MediaPreloader;
import util.ViewUtils;
import view.WidgetData;

import app.engagement.Step;
import app.engagement.WidgetCampaign;

import engagement2.EventBatch;
import engagement2.ResourceLoadTask;
import app.engagement2.WidgetLoadTask;

import app.screenshot.EventBus;

import story.StoryView;

import app.video.AdViewBinder;
import app.video.SizeCallback;

import callbacks.ChangeCallback;

import plotline.api.PlotlineApi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields elementId, widgetId, stepId and storyIds record what is currently on screen, so
 * resolveWidgetChanged can compare a freshly loaded campaign against it; clearState resets the
 * last three.
 */
public class PlotlineWidgetView extends LinearLayout {
    /**
     * Holds the last view built by renderStoryView or renderLayoutView; the global-layout
     * listeners measure this field, so it is reassigned on every render.
     */
    public View widgetView;
    /**
     * Static, so it is shared by every instance for the life of the process; it holds element ids
     * for story groups and "campaignId_stepId" keys for default widgets, e.g. campaign "c1" with
     * step "s2" stores "c1_s2".
     */
    public static final HashSet<String> shownStoryGroups = new HashSet<>();
    public interface ReadyListener {
        void onReady();
    }

    /**
     * Tag set taken from the last stories campaign; resolveWidgetChanged compares it with equals,
     * so an unchanged set means no re-render on reload.
     */
    public Set<String> storyIds = new HashSet<>();

    public ActivityBinder sdkManager;

    /**
     * Stays null until a DEFAULT campaign asks for refreshing; postDelayedReload does nothing
     * while it is null, and onDetachedFromWindow nulls it, which ends the reload chain.
     */
    public Handler delayHandler = null;
    /**
     * Lottie loader added by setPreloadedHeight while content loads, and removed and nulled again
     * by clearPreloadedContent.
     */
    public LottieAnimationView preloadAnimation;

    /**
     * Kept in a field because sdkManager is only handed a WeakReference; this strong reference
     * keeps the listener alive for as long as the view lives, so widget updates keep reaching
     * resetView.
     */
    public WidgetData updateListener = new WidgetData() {
        @Override
        public void onWidgetsUpdated() {
            resetView();
        }
    };

    /**
     * Key for the campaign lookup and for the preloaded-height map; when null, renderView falls
     * back to the resource entry name of this view's id.
     */
    public String elementId;
    /**
     * Optional receiver of dp sizes; assigning it after a render only affects later reports.
     */
    public SizeCallback widgetListener;
    /**
     * Set only in the DEFAULT branch of loadWidgetContent; used for change detection and as the
     * widget id in click tracking, where null becomes "".
     */
    public String widgetId;
    public String stepId;

    /**
     * Copied from each loaded campaign and passed along with default-widget "show" events and with
     * every click event.
     */
    public JSONObject customData;

    /**
     * Opens the SDK database and then posts an EventBatch built from an empty JSONArray; any
     * exception is logged rather than thrown, so the caller cannot tell whether it failed.
     */
    public static void initialize(Context context) {
        try {
            PlotlineSdk.getInstance().openDatabase(context);
            EventBatch worker = new EventBatch(new JSONArray());
            EventBus.post(worker);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Unlike the other constructors, this one renders nothing itself; content appears once
     * setElementId, the update listener or the pending-campaign callback triggers a render.
     */
    public PlotlineWidgetView(Context context) {
        super(context);
        this.sdkManager = ActivityBinder.getInstance();
        // -1 and -2 are the platform values of MATCH_PARENT and WRAP_CONTENT, the same sizing the
        // other constructors spell out by name.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        inflater.inflate(AppResources.LayoutNotifRes.layoutNotifSlotV, this, true);

        try {
            this.sdkManager.register(new WeakReference<>(this.updateListener));
            this.observeWidgetUpdates();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Inflation constructor: elementId starts null, so the first render derives it from the
     * resource entry name of the id given in the layout.
     */
    public PlotlineWidgetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sdkManager = ActivityBinder.getInstance();
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutNotifRes.layoutNotifSlotV, this, true);

        // The render starts before listener registration, so a failure in register or
        // observeWidgetUpdates is only logged and leaves the first render in place.
        resetView();

        try {
            sdkManager.register(new WeakReference<>(updateListener));
            observeWidgetUpdates();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Sets the tag and elementId before resetView, so the first render already knows which
     * campaign to fetch and skips the resource-name fallback.
     */
    public PlotlineWidgetView(Context context, String elementId) {
        super(context);
        setTag(elementId);
        this.elementId = elementId;
        sdkManager = ActivityBinder.getInstance();
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutNotifRes.layoutNotifSlotV, this, true);

        resetView();

        try {
            sdkManager.register(new WeakReference<>(updateListener));
            observeWidgetUpdates();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * The listener is stored before resetView, so size reports from the very first render reach
     * it.
     */
    public PlotlineWidgetView(Context context, String elementId, SizeCallback listener) {
        super(context);
        setTag(elementId);
        this.elementId = elementId;
        this.widgetListener = listener;
        sdkManager = ActivityBinder.getInstance();
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutNotifRes.layoutNotifSlotV, this, true);

        resetView();

        try {
            sdkManager.register(new WeakReference<>(updateListener));
            observeWidgetUpdates();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Queues a callback with the SDK that holds this view only weakly, so a queued callback does
     * not keep a discarded view alive. When it runs, it fetches the campaign and calls refreshView
     * only if resolveWidgetChanged reports a change.
     */
    public void observeWidgetUpdates() {
        try {
            final var selfRef = new WeakReference<>(this);
            PlotlineSdk.getInstance().addPendingCampaign(() -> {
                final var self = selfRef.get();
                if (self != null) {
                    self.loadWidgetData(changed -> {
                        if (changed) {
                            self.refreshView();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Re-render that keeps the current children on screen until loadWidgetContent replaces them.
     */
    public void refreshView() {
        renderView(false);
    }

    /**
     * Re-render that empties the slot first and shows the preloaded-height space while the
     * campaign loads.
     */
    public void resetView() {
        renderView(true);
    }

    /**
     * With isReset true, children are cleared up front; with false, clearing waits until the new
     * content or the placeholder is ready. Both paths need a non-null elementId before anything is
     * fetched.
     */
    public void renderView(Boolean isReset) {
        DebugLog.logMessage("renderView called for " + elementId);
        if (isReset) {
            this.removeAllViews();
            // An empty loader URL sets only the stored minimum height, because setPreloadedHeight
            // adds the Lottie view only for a non-empty URL.
            setPreloadedHeight("");
        }

        // getResourceEntryName throws NotFoundException when the id has no resource entry, for
        // example a view with no id; that case is logged and elementId stays null.
        if (elementId == null) {
            try {
                elementId = getResources().
                        getResourceEntryName(getId());
            } catch (Resources.NotFoundException ex) {
                DebugLog.logException(ex);
            }
        }

        // Without an element id there is nothing to look up, so the method returns without
        // fetching or reporting any size.
        if (elementId == null) {
            return;
        }

        // When the SDK's getHasPermission() is true, no campaign is fetched; the slot shows a
        // fixed placeholder labelled with the element id and reports its size.
        if (PlotlineSdk.getInstance().getHasPermission()) {
            if (!isReset) {
                // In the reset case the children were already removed above.
                this.removeAllViews();
            }
            // Drops any minimum height and loader left by an earlier preload, so the placeholder
            // sizes to its own text.
            clearPreloadedContent();
            // Placeholder showing the element id instead of the real widget
            var textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            textView.setPadding(0, (int)app.video.ViewUtils.dpToPx(20), 0, (int)app.video.ViewUtils.dpToPx(20));
            textView.setText("Plotline Widget: " + elementId);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.parseColor("#e8e6f7"));
            textView.setTextColor(Color.parseColor("#6255ff"));
            this.addView(textView);

            // The listener removes itself on the first layout pass, so the size is reported once
            // per render. Width and height include margins before conversion, e.g. a 300 px wide
            // view with 8 px side margins yields 316 px, then pxToDp.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The cast holds because LinearLayout.LayoutParams, set on the text view
                    // above, extends MarginLayoutParams.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)textView.getLayoutParams();
                    int w = textView.getWidth() + params.leftMargin + params.rightMargin;
                    int h = textView.getHeight() + params.topMargin + params.bottomMargin;
                    int dpWidth = (int)app.video.ViewUtils.pxToDp(w);
                    int dpHeight = (int)app.video.ViewUtils.pxToDp(h);
                    DebugLog.logMessage("Plotline Widget:" + dpWidth + ", " + dpHeight);
                    if (widgetListener != null) {
                        widgetListener.onSizeChanged(dpWidth, dpHeight);
                    }
                }
            });

        }
        else {
            // isReset is carried through the task's callback, so loadWidgetContent knows whether
            // the children still need clearing.
            final var selfReference = this;
            EventBus.post(new WidgetLoadTask(getContext(), this.elementId,
                    campaign -> selfReference.loadWidgetContent(isReset, campaign)));
        }
    }

    /**
     * Resets the minimum height only when a positive height is stored for this element, then
     * removes the loader and nulls the field, so a second call does not try to remove the loader
     * again. A failed cast of the stored value is caught and logged.
     */
    public void clearPreloadedContent() {
        try {
            if (PlotlineSdk.getInstance().getPreloadedHeights().containsKey(this.elementId)) {
                Double preloadHeight = (Double) PlotlineSdk.getInstance().getPreloadedHeights().get(elementId);
                if (preloadHeight != null && preloadHeight > 0) {
                    DebugLog.logMessage("[Preloaded Height] Resetting preloaded height " + preloadHeight);
                    this.setMinimumHeight(0);
                }
            }
            if (preloadAnimation != null) {
                removeView(preloadAnimation);
                preloadAnimation = null;
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Runs when the WidgetLoadTask delivers the campaign. It records the campaign state, then
     * preloads media and posts the actual render; STORIES returns early, so refresh scheduling
     * applies only to DEFAULT.
     */
    public final void loadWidgetContent(Boolean isReset, WidgetCampaign campaign) {
        if (!isReset) {
            this.removeAllViews();
        }

        // A null campaign, or one with neither a step nor stories, empties the slot: the state is
        // cleared, the loader is dropped and 0x0 is reported, so the host can collapse the space.
        if (campaign == null || (campaign.step == null && !campaign.stories.hasStories)) {
            DebugLog.logMessage("No widget configured for " + this.elementId);
            clearState();
            clearPreloadedContent();
            if (widgetListener != null) {
                widgetListener.onSizeChanged(0, 0);
            }
            return;
        }

        // This runs before the put below, so the loader uses the height stored by an earlier load.
        // E.g. a first load with no stored entry shows nothing and stores the campaign's 120; a
        // later refresh then reserves 120 dp with the campaign's loader animation.
        if (!isReset)
            setPreloadedHeight(campaign.widgetLoaderUrl);
        DebugLog.logMessage("Loading widget for " + this.elementId + " with widgetId " + campaign.id);
        // Records this element id in the SDK's widget id set.
        PlotlineSdk.getInstance().getWidgetIds().add(this.elementId);
        PlotlineSdk.getInstance().getPreloadedHeights().put(this.elementId, campaign.preloadHeight);
        customData = campaign.customData;

        // A widgetType other than STORIES or DEFAULT stores the state above but renders nothing.
        switch (campaign.widgetType) {
            case "STORIES":
                // Stored before rendering, so a later reload compares against the tags of this
                // campaign.
                storyIds = ViewUtils.extractTagSet(campaign.stories.stories);

                // The header layout is wrapped in a synthetic Step of type WIDGET whose id is
                // prefixed with the element id, e.g. "home_top" gives "PL_STORY_HEADER_home_top".
                // Both preload outcomes track the group as shown; success renders the header above
                // the stories, and error renders the stories alone.
                if (campaign.stories.settings.header != null) {
                    var headerStep = new Step();
                    headerStep.stepType = "WIDGET";
                    headerStep.layout = campaign.stories.settings.header;
                    headerStep.stepId = "PL_STORY_HEADER_" + this.elementId;

                    MediaPreloader.preload(getContext(), headerStep, new MediaPreloader.PreloadListener() {
                        @Override
                        public void onSuccess() {
                            trackStoryGroupShownFor(PlotlineWidgetView.this);
                            renderStoryWidgetOnError(PlotlineWidgetView.this, campaign, headerStep);
                        }

                        @Override
                        public void onError(String error) {
                            DebugLog.logMessage("Failed to load widget resources: " + error);
                            DebugLog.sendDebugEvent(DebugEvent.PL_E_RESOURCE_LOADING_FAILED, MapBuilder.mapOf("stepId", headerStep.stepId, "flowId", elementId));
                            trackStoryGroupShownFor(PlotlineWidgetView.this);
                            renderWidgetOnError(PlotlineWidgetView.this, campaign);
                        }
                    });
                }
                else {
                    // Without a header there is nothing to preload, so tracking and rendering
                    // start at once.
                    trackStoryGroupShown();
                    renderWidget(campaign);
                }
                return;

            case "DEFAULT":
                Step step = campaign.step;
                // Set before preloading, so change detection sees the new ids; onError clears them
                // again through clearState.
                widgetId = campaign.id;
                if (step != null)
                    stepId = step.stepId;

                MediaPreloader.preload(getContext(), step, new MediaPreloader.PreloadListener() {
                    @Override
                    public void onSuccess() {
                        // The render is posted to the main looper, then the loader and minimum
                        // height are dropped.
                        postStoryRender(step);

                        clearPreloadedContent();

                        // When the step has tags, their values are fetched and merged into
                        // step.extras, which can trigger a second render.
                        if (step.tags.size() > 0) {
                            ResourceLoadTask.execute(new ResourceLoadTask(step.tags, result -> mergeExtras(step, result)));
                        }

                        // The key combines campaign and step, e.g. "c1" and "s2" give "c1_s2", so
                        // "show" is tracked at most once per process for each pair, however many
                        // refreshes render it.
                        var flowId = campaign.id + "_" + step.stepId;
                        if (!getShownStoryGroups().contains(flowId)) {
                            PlotlineApi.trackFlowEventWithProperties(campaign.id, step.stepId, null, "show",
                                    "", false, null, null, null, customData);
                            getShownStoryGroups().add(flowId);
                        }
                    }

                    // Copies fetched values into step.extras and re-renders once, only when some
                    // key is new or has a different value. E.g. extras {a:"1"} with result {a:"1",
                    // b:"2"} adds b and re-renders; a result of {a:"1"} changes nothing and skips
                    // the render.
                    private void mergeExtras(Step step, Map<String, String> result) {
                        var shouldRender = false;
                        for (var key : result.keySet()) {
                            var value = result.get(key);
                            String myVal = null;
                            if (step.extras.containsKey(key))
                                myVal = step.extras.get(key);
                            if (myVal == null || !myVal.equals(value)) {
                                shouldRender = true;
                                step.extras.put(key, result.get(key));
                            }
                        }
                        if (shouldRender)
                            postStoryRender(step);
                    }

                    @Override
                    public void onError(String err) {
                        DebugLog.logMessage("Failed to load widget resources: " + err);
                        DebugLog.sendDebugEvent(DebugEvent.PL_E_RESOURCE_LOADING_FAILED, MapBuilder.mapOf("stepId", step.stepId, "flowId", elementId));
                        clearState();
                        clearPreloadedContent();
                        if (widgetListener != null) {
                            widgetListener.onSizeChanged(0, 0);
                        }
                    }
                });
                // The Handler is created lazily on the main looper the first time refreshing is
                // requested; refreshInterval is the delay in milliseconds given to postDelayed.
                if (campaign.shouldRefreshWidget) {
                    if (delayHandler != null) {
                        postDelayedReload(campaign.refreshInterval);
                    } else {
                        delayHandler = new Handler(Looper.getMainLooper());
                        postDelayedReload(campaign.refreshInterval);
                    }
                }
                break;
        }
    }

    /**
     * Returns the shared static set itself, so additions through it are seen by every instance.
     */
    public static HashSet getShownStoryGroups() {
        return shownStoryGroups;
    }

    /**
     * Static wrapper so the anonymous preload listener can call the instance method on the outer
     * view.
     */
    public static void trackStoryGroupShownFor(PlotlineWidgetView widget) {
        widget.trackStoryGroupShown();
    }

    /**
     * For stories, the key is the element id alone, tracked under the "STORY_GROUP" id, so each
     * element's group is tracked as shown at most once per process.
     */
    public final void trackStoryGroupShown(){
        var shownGroups = getShownStoryGroups();
        var flowId = elementId;
        if (!shownGroups.contains(flowId)) {
            PlotlineApi.trackFlowEventWithProperties("STORY_GROUP", elementId, null, "show",
                    "", false, null, null, null, null);
            shownGroups.add(flowId);
        }
    }

    /**
     * Renders the stories without a header step; used when the header's media failed to preload.
     */
    public static void renderWidgetOnError(PlotlineWidgetView widget, WidgetCampaign campaign) {
        widget.renderWidget(campaign);
    }

    /**
     * Despite its name, this is the success path: it renders the header step above the stories.
     */
    public static void renderStoryWidgetOnError(PlotlineWidgetView widget, WidgetCampaign campaign, Step stepInfo) {
        widget.postRenderWidget(campaign, stepInfo);
    }

    public final void renderWidget(WidgetCampaign campaign) {
        postRenderWidget(campaign, null);
    }

    /**
     * The render is posted to the main looper so view construction happens on the UI thread,
     * whichever thread the preload or load callback arrived on.
     */
    public final void postRenderWidget(WidgetCampaign campaign, Step stepInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            renderLayoutView(stepInfo, campaign);
        });
    }

    /**
     * Entry point for each periodic tick: reloadWidget, then checkForWidgetChange, loadWidgetData,
     * resolveWidgetChanged and handleReloadResult, which re-renders on change and schedules the
     * next tick.
     */
    public final void reloadWidget(int refreshInterval) {
        checkForWidgetChange(refreshInterval);
    }

    public void checkForWidgetChange(int refreshInterval) {
        loadWidgetData(changed -> handleReloadResult(refreshInterval, changed));
    }

    // Re-renders if the widget changed and schedules the next periodic check
    public final void handleReloadResult(int refreshInterval, boolean changed) {
        try {
            if (changed) {
                refreshView();
            }
            // A changed DEFAULT campaign passes through loadWidgetContent again, which may also
            // call postDelayedReload; the clearing below keeps just one tick pending.
            postDelayedReload(refreshInterval);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Does nothing when delayHandler is null, i.e. before any refreshing campaign was loaded or
     * after the view was detached.
     */
    public void postDelayedReload(int refreshInterval) {
        if (delayHandler != null) {
            // Only one reload is kept pending, so repeated scheduling does not start parallel chains.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(() -> reloadWidget(refreshInterval), refreshInterval);
        }
    }

    /**
     * Only fetches and decides; it never renders. The boolean reaches the given callback through
     * resolveWidgetChanged.
     */
    public void loadWidgetData(ChangeCallback changed) {
        final var selfRef = this;

        EventBus.post(new WidgetLoadTask(this.getContext(), elementId,
                result -> selfRef.resolveWidgetChanged(changed, result)));
    }

    /**
     * An empty config reports true, so the caller re-renders and loadWidgetContent clears the
     * slot. DEFAULT compares campaign and step ids, e.g. stored c1/s1 against loaded c1/s2 gives
     * true. STORIES compares tag sets; for any other type the callback is never called.
     */
    public final void resolveWidgetChanged(ChangeCallback callback, WidgetCampaign config) {
        if (config == null || (config.step == null && !config.stories.hasStories)) {
            if (callback != null)
                callback.onResult(true);
            return;
        }

        switch (config.widgetType) {
            case "DEFAULT":
                if (callback != null) {
                    Boolean isSameWidget = Objects.equals(config.id, widgetId);
                    // A config with no step counts as the same step, so only the campaign id
                    // decides the result in that case.
                    Boolean isSameStep = config.step == null || Objects.equals(config.step.stepId, stepId);
                    callback.onResult(!isSameWidget || !isSameStep);
                }
                break;
            case "STORIES":
                var tagSet = ViewUtils.extractTagSet(config.stories.stories);
                if (!storyIds.equals(tagSet) && callback != null) {
                    callback.onResult(true);
                } else if (callback != null) {
                    callback.onResult(false);
                }
                break;
        }
    }

    /**
     * Posted to the main looper; also called again by mergeExtras when fetched extras change.
     */
    public void postStoryRender(Step step) {
        new Handler(Looper.getMainLooper()).post(() -> renderStoryView(step));
    }

    /**
     * Binds a single step, with clicks going to handleStepAction. If binding yields no view, 0x0
     * is reported and the current children stay, because the clearing below is never reached.
     */
    public final void renderStoryView(Step step) {
        widgetView = AdViewBinder.bind(this.getContext(), step, (label, id, type, action, deeplink, campaignId, isDefaultAction) -> {
            handleStepAction(step, label, id, type, action, deeplink, campaignId, isDefaultAction);
        });

        if (widgetView == null) {
            if (widgetListener != null) {
                widgetListener.onSizeChanged(0, 0);
            }
            return;
        }

        this.removeAllViews();
        // The view is attached only when the step's clientElementId matches this slot; otherwise
        // the slot, already emptied above, stays empty with state cleared and a 0x0 report.
        if (step != null && step.clientElementId != null && elementId != null && step.clientElementId.equals(elementId)) {
            this.addView(widgetView);

            widgetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    widgetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)widgetView.getLayoutParams();
                    int w = widgetView.getWidth() + params.leftMargin + params.rightMargin;
                    int h = widgetView.getHeight() + params.topMargin + params.bottomMargin;
                    int dpWidth = (int)app.video.ViewUtils.pxToDp(w);
                    int dpHeight = (int)app.video.ViewUtils.pxToDp(h);
                    DebugLog.logMessage("Plotline Widget:" + dpWidth + ", " + dpHeight);

                    if (widgetListener != null) {
                        widgetListener.onSizeChanged(dpWidth, dpHeight);
                    }
                }
            });
        } else {
            this.clearState();
            if (widgetListener != null) {
                widgetListener.onSizeChanged(0, 0);
            }
        }
    }

    /**
     * With a header step, it builds a vertical container holding the bound header, when the binder
     * returns one, above a StoryView; without one, the StoryView alone becomes widgetView.
     */
    public final void renderLayoutView(Step step, WidgetCampaign campaign) {
        clearPreloadedContent();

        if (step != null) {
            var v = new LinearLayout(getContext());
            v.setOrientation(LinearLayout.VERTICAL);
            v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            View adView = AdViewBinder.bind(this.getContext(), step, (label, id, type, action, deeplink, campaignId, isDefaultAction) -> {
                handleClickAction(step, label, id, type, action, deeplink, campaignId, isDefaultAction);
            });

            if (adView != null) {
                v.addView(adView);
            }

            StoryView storyView = new StoryView(this.getContext(), campaign);
            v.addView(storyView);
            widgetView = v;
        } else {
            widgetView = new StoryView(this.getContext(), campaign);
        }

        if (widgetView == null) {
            if (widgetListener != null) {
                widgetListener.onSizeChanged(0, 0);
            }
            return;
        }

        this.removeAllViews();

        // The match here uses the campaign's clientElementId rather than a step's, since a stories
        // render may have no step.
        if (campaign.clientElementId != null && this.elementId != null && campaign.clientElementId.equals(this.elementId)) {
            this.addView(widgetView);
            // The padding array is ordered top, right, bottom, left, while setPadding takes left,
            // top, right, bottom, hence the reordering; e.g. [8, 0, 8, 0] gives 8 dp above and
            // below.
            var padding = campaign.stories.settings.padding;

            var t = (int)app.video.ViewUtils.dpToPx(padding[0]);
            var r = (int)app.video.ViewUtils.dpToPx(padding[1]);
            var b = (int)app.video.ViewUtils.dpToPx(padding[2]);
            var l = (int)app.video.ViewUtils.dpToPx(padding[3]);

            widgetView.setPadding(l, t, r, b);

            widgetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    widgetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)widgetView.getLayoutParams();
                    int w = widgetView.getWidth() + params.leftMargin + params.rightMargin;
                    int h = widgetView.getHeight() + params.topMargin + params.bottomMargin;
                    int dpWidth = (int)app.video.ViewUtils.pxToDp(w);
                    int dpHeight = (int)app.video.ViewUtils.pxToDp(h);
                    DebugLog.logMessage("Plotline Widget:" + dpWidth + ", " + dpHeight);

                    if (widgetListener != null) {
                        widgetListener.onSizeChanged(dpWidth, dpHeight);
                    }
                }
            });
        } else {
            this.clearState();
            if (widgetListener != null) {
                widgetListener.onSizeChanged(0, 0);
            }
        }
    }

    /**
     * Handles a click from a header bound in renderLayoutView. REDIRECT, REWARD and CALLBACK act
     * only when targetPlatform is "ANDROID", and REWARD just keeps the action for tracking.
     * Afterwards, any non-null type is tracked as a "click", with true passed for END and
     * REDIRECTANDEND.
     */
    public final void handleClickAction(Step step, String label, String id, String type, String action, String targetPlatform, Boolean campaignId, Boolean isDefaultAction) {
        String rewardPropertiesString = null;

        if (type != null) {
            switch (type) {
                case "REDIRECT":
                    if (action != null) {
                        switch (targetPlatform) {
                            case "ANDROID":
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(action));

                                    // Errors such as no activity being found, or no app handling
                                    // the URI, are logged and the click is still tracked below.
                                    var activity = CampaignTrigger.findActivity(this.getContext());
                                    activity.startActivity(intent);
                                } catch (Exception ex) {
                                    DebugLog.logException(ex);
                                }
                                break;
                        }
                    }
                    break;

                case "REWARD":
                    if (action != null) {
                        switch (targetPlatform) {
                            case "ANDROID":
                                rewardPropertiesString = action;
                                break;
                        }
                    }

                    break;
                case "CALLBACK":
                    if (action != null) {
                        switch (targetPlatform) {
                            case "ANDROID":
                                try {
                                    // The action is parsed as a JSON object whose keys become the
                                    // properties map; the listener is called only when one is set,
                                    // and a parse failure skips it.
                                    var data = new JSONObject(action);
                                    if (PlotlineSdk.getInstance().getDataListener() != null) {
                                        var properties = new HashMap<String, String>();
                                        var keysIterator = data.keys();
                                        while (keysIterator.hasNext()) {
                                            String key = keysIterator.next();
                                            properties.put(key, data.getString(key));
                                        }
                                        PlotlineSdk.getInstance().getDataListener().onEvent(properties);
                                    }
                                } catch (Exception ex) {
                                    DebugLog.logException(ex);
                                }
                                break;
                        }
                    }
                    break;
                case "COPY_TEXT":
                    if (action != null) {
                        try {
                            // The action JSON needs copyText and copyToast; without copyText
                            // nothing is copied, and without copyToast the text is copied but no
                            // toast is shown.
                            var data = new JSONObject(action);
                            var activity = CampaignTrigger.findActivity(getContext());
                            var clipboard = (ClipboardManager)activity.getSystemService(
                                    getContext().CLIPBOARD_SERVICE);
                            var clip = ClipData.newPlainText("Plotline", data.getString("copyText"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, data.getString("copyToast"), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "REQUEST_PUSH_PERMISSION":
                    if (action != null) {
                        try {
                            // The action must be non-null to proceed even though its content is
                            // not read here.
                            var activity = CampaignTrigger.findActivity(getContext());
                            PlotlinePush.launchPermissionRequest(activity);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "REDIRECT_TO_SETTINGS":
                    if (action != null) {
                        try {
                            var activity = CampaignTrigger.findActivity(getContext());
                            PlotlinePush.openNotificationSettings(activity);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "TRACK_EVENT":
                    if (action != null) {
                        try {
                            // eventName is required; properties is optional and defaults to an
                            // empty object before both are handed to showScreenWithData.
                            var data = new JSONObject(action);
                            var eventName = data.getString("eventName");
                            var eventProperties = new JSONObject();
                            if (data.has("properties")) {
                                eventProperties = data.getJSONObject("properties");
                            }
                            PlotlineSdk.showScreenWithData(eventName, eventProperties);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "IDENTIFY_USER":
                    if (action != null) {
                        try {
                            // The whole action JSON is forwarded unchanged to sendJsonEvent.
                            var data = new JSONObject(action);
                            PlotlineSdk.sendJsonEvent(data);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
            }
        }

        // Tracking needs a non-null step, since step.stepId is read; a null widgetId is sent as
        // "".
        if (type != null) {
            var trackingWidgetId = widgetId;
            if (trackingWidgetId == null)
                trackingWidgetId = "";

            PlotlineApi.trackFlowEventWithProperties(trackingWidgetId, step.stepId, null, "click", id, type.equals("END") || type.equals("REDIRECTANDEND") ? true : false, rewardPropertiesString, type, action, customData);
        }
    }

    /**
     * Click handler for single-step widgets bound in renderStoryView. It handles the same action
     * types the same way as handleClickAction; the two are separate copies, so a change to one
     * action type must be made in both to keep step clicks and header clicks alike.
     */
    public final void handleStepAction(Step step, String label, String id, String type, String action, String targetPlatform, Boolean campaignId, Boolean isDefaultAction) {
        String rewardPropertiesString = null;

        if (type != null) {
            switch (type) {
                case "REDIRECT":
                    if (action != null) {
                        switch (targetPlatform) {
                            case "ANDROID":
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(action));

                                    var activity = CampaignTrigger.findActivity(this.getContext());
                                    activity.startActivity(intent);
                                } catch (Exception ex) {
                                    DebugLog.logException(ex);
                                }
                                break;
                        }
                    }
                    break;

                case "REWARD":
                    if (action != null) {
                        switch (targetPlatform) {
                            case "ANDROID":
                                rewardPropertiesString = action;
                                break;
                        }
                    }

                    break;
                case "CALLBACK":
                    if (action != null) {
                        switch (targetPlatform) {
                            case "ANDROID":
                                try {
                                    var data = new JSONObject(action);
                                    if (PlotlineSdk.getInstance().getDataListener() != null) {
                                        var properties = new HashMap<String, String>();
                                        var keysIterator = data.keys();
                                        while (keysIterator.hasNext()) {
                                            String key = keysIterator.next();
                                            properties.put(key, data.getString(key));
                                        }
                                        PlotlineSdk.getInstance().getDataListener().onEvent(properties);
                                    }
                                } catch (Exception ex) {
                                    DebugLog.logException(ex);
                                }
                                break;
                        }
                    }
                    break;
                case "COPY_TEXT":
                    if (action != null) {
                        try {
                            var data = new JSONObject(action);
                            var activity = CampaignTrigger.findActivity(getContext());
                            var clipboard = (ClipboardManager)activity.getSystemService(
                                    getContext().CLIPBOARD_SERVICE);
                            var clip = ClipData.newPlainText("Plotline", data.getString("copyText"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, data.getString("copyToast"), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "REQUEST_PUSH_PERMISSION":
                    if (action != null) {
                        try {
                            var activity = CampaignTrigger.findActivity(getContext());
                            PlotlinePush.launchPermissionRequest(activity);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "REDIRECT_TO_SETTINGS":
                    if (action != null) {
                        try {
                            var activity = CampaignTrigger.findActivity(getContext());
                            PlotlinePush.openNotificationSettings(activity);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "TRACK_EVENT":
                    if (action != null) {
                        try {
                            var data = new JSONObject(action);
                            var eventName = data.getString("eventName");
                            var eventProperties = new JSONObject();
                            if (data.has("properties")) {
                                eventProperties = data.getJSONObject("properties");
                            }
                            PlotlineSdk.showScreenWithData(eventName, eventProperties);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
                case "IDENTIFY_USER":
                    if (action != null) {
                        try {
                            var data = new JSONObject(action);
                            PlotlineSdk.sendJsonEvent(data);
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                    break;
            }
        }

        if (type != null) {
            var trackingWidgetId = widgetId;
            if (trackingWidgetId == null)
                trackingWidgetId = "";

            PlotlineApi.trackFlowEventWithProperties(trackingWidgetId, step.stepId, null, "click", id, type.equals("END") || type.equals("REDIRECTANDEND") ? true : false, rewardPropertiesString, type, action, customData);
        }
    }

    /**
     * Forgets which widget, step and story tags are shown, so the next resolveWidgetChanged treats
     * any loaded campaign as new. elementId and customData are left as they are.
     */
    public void clearState() {
        try {
            widgetId = null;
            stepId = null;

            storyIds.clear();
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Cancels any pending reload and drops the Handler. Reattaching does not restart refreshing by
     * itself; a later load of a refreshing campaign creates a new Handler.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    /**
     * Changing the id re-runs a full reset render, so the old widget is removed and the campaign
     * for the new id is fetched.
     */
    public void setElementId(String elementId) {
        DebugLog.logMessage("setElementId called for " + elementId);
        this.elementId = elementId;
        this.setTag(elementId);
        this.resetView();
    }

    public void setPlotlineWidgetListener(SizeCallback listener) {
        widgetListener = listener;
    }

    /**
     * Reserves the height stored for this element by an earlier load. Nothing happens when no
     * height is stored or it is 0 or less. E.g. 120 sets a minimum height of dpToPx(120) and,
     * given a non-empty URL, adds a looping full-width loader 120 dp tall.
     */
    public void setPreloadedHeight(String widgetLoaderUrl) {
        try {
            if (PlotlineSdk.getInstance().getPreloadedHeights().containsKey(elementId)) {
                Double preloadHeight = (Double) PlotlineSdk.getInstance().getPreloadedHeights().get(elementId);
                if (preloadHeight != null && preloadHeight > 0) {
                    DebugLog.logMessage("[Preloaded Height] Setting preloaded height " + preloadHeight);
                    this.setMinimumHeight((int)app.video.ViewUtils.dpToPx(preloadHeight.floatValue()));

                    try {
                        if (widgetLoaderUrl != null && !widgetLoaderUrl.isEmpty()) {
                            preloadAnimation =  new LottieAnimationView(getContext());
                            preloadAnimation.setRepeatCount(LottieDrawable.INFINITE);
                            LottieCache.loadAnimationInto(getContext(), preloadAnimation, widgetLoaderUrl);
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)app.video.ViewUtils.dpToPx(preloadHeight.floatValue()));
                            params.gravity = Gravity.CENTER;
                            preloadAnimation.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            preloadAnimation.setLayoutParams(params);
                            preloadAnimation.playAnimation();
                            addView(preloadAnimation);
                        }

                        // Only when getLocale2() returns "FLUTTER", the loader's measured size is
                        // reported to the SizeCallback once it is laid out; the null check covers
                        // the loader having been cleared before that layout pass.
                        if (preloadAnimation != null && PlotlineSdk.getInstance().getLocale2().equals("FLUTTER")) {
                            preloadAnimation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (preloadAnimation != null) {
                                        preloadAnimation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)preloadAnimation.getLayoutParams();
                                        int w = preloadAnimation.getWidth() + params.leftMargin + params.rightMargin;
                                        int h = preloadAnimation.getHeight() + params.topMargin + params.bottomMargin;
                                        int dpWidth = (int)app.video.ViewUtils.pxToDp(w);
                                        int dpHeight = (int)app.video.ViewUtils.pxToDp(h);
                                        DebugLog.logMessage("Plotline Widget:" + dpWidth + ", " + dpHeight);
                                        if (widgetListener != null) {
                                            widgetListener.onSizeChanged(dpWidth, dpHeight);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        DebugLog.logException(ex);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }
}
