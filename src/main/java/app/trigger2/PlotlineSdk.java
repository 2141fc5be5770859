/*
 * Keeps the engagement layer's runtime state in one lazily created singleton and exposes static
 * entry points for the host app. Initialisation registers an ActivityTracker on the Application,
 * stores the user id in the IdentityManager and posts a LaunchEvent through EventLauncher. Later
 * calls post JSON events, hand event names to CampaignTrigger, or start a StepLauncher for a named
 * step. Many static methods read or write fields of getInstance(), so state set by one call, such
 * as the current screen or the disabled step types, is what later calls and the getters see.
 * Several setters ignore null so defaults stay in place, and many methods catch exceptions and
 * pass them to DebugLog instead of throwing. Work that touches the current activity or queued
 * actions is posted to the main looper.
 */
package app.trigger2;

import app.plotline.view.DebugLog;
import app.plotline.view.ElementLocator;
import app.plotline.view.StyleResolver;
import util.ViewUtils;

import app.engagement.DeviceInfo;
import app.engagement.EventCounter;
import app.engagement.FeatureFlagClient;
import app.engagement.FrequencyCaps;
import app.engagement.IdentityManager;
import app.engagement.Question;
import app.engagement.Step;
import app.engagement.StudyRegistry;
import app.engagement.TimedBounds;

import app.engagement2.WidgetData;
import app.screenshot.PigeonMessages;
import app.engagement2.FeatureFlagPrefs;
import app.engagement2.SdkPrefs;
import app.engagement2.StoryListEvent;

import app.poll.view.PollDialog;

import app.screenshot.EventBus;
import app.screenshot.EventQueue;
import app.screenshot.SessionTracker;
import app.screenshot.StepLauncher;

import app.session.ActionCallback;
import app.session.ClickListener;
import app.session.DataListener;
import app.session.DismissListener;
import app.session.SessionListener;

import app.story.StoryManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import so.plotline.insights.Database.UserDatabase;

public class PlotlineSdk {
    /**
     * Read by getHasPermission and by getHasPermissionText, which turns it into "yes" or "no".
     */
    public Boolean hasPermission = false;
    public String platformName = "NATIVE";
    public String userId = "";
    /**
     * Cap on recentEvents: addRecentEvent drops the oldest entry once the list holds this many, so
     * that method keeps it at 100 entries at most.
     */
    public final int maxRecentEvents = 100;
    /**
     * Replaced by showStepInActivity, which stops the previous launcher before swapping in a new
     * one; setSdkDisabled(true) dismisses it and refreshCurrentStep refreshes it.
     */
    public StepLauncher currentStep;
    public JSONObject userAttributes = new JSONObject();
    public EventQueue ruleEngine;
    /**
     * Like the other set fields with guarded setters, this is replaced only by a non-null set, and
     * the caller's set object itself is stored rather than a copy.
     */
    public Set<String> suppressedScreens = new HashSet<>();
    public Set<String> hiddenFlowIds = new HashSet<>();
    public String currentScreen = "";
    /**
     * Created on the first call to getInstance; the static entry points that touch state all go
     * through this one object.
     */
    public static PlotlineSdk instance;
    /**
     * Either this or sdkDisabled being true makes isSdkEnabled, and therefore isSdkInactive,
     * return true.
     */
    public Boolean userOptedOut = false;
    public Boolean analyticsPaused = false;
    public Boolean sdkDisabled = false;
    public Boolean autoTrackEnabled = false;
    /**
     * Decides in queueInAppAction whether an action runs at once or waits in pendingSteps.
     */
    public Boolean screenShown = false;
    public Boolean showOnLaunch = true;
    public Boolean autoTrackScreens = true;
    public boolean loggedIn = false;
    public boolean logsEnabled = false;
    public Boolean testMode = false;
    public boolean ready = true;
    public Boolean autoDismiss = true;
    /**
     * Set through setPreferenceFlag and read through getDebugEnabled; while true,
     * addPendingCampaign drops listeners, and both resetSdk and resetState set it back to false.
     */
    public Boolean pendingTracking = false;
    public boolean insideFlow = false;
    public Boolean widgetsEnabled = false;
    public long initDelayMillis = 1000;
    public long retryDelayMillis = 500;
    public IdentityManager preferenceStore = new IdentityManager();
    public DeviceInfo deviceInfo = new DeviceInfo();
    public String locale = "en";
    public String pushMode = "NONE";
    /**
     * allowedStepTypes is replaced whole by setStepTypes; disabledStepTypes is filled by
     * disableStepTypes, emptied by enableAllStepTypes and handed out live by getUserIds.
     */
    public Set<String> allowedStepTypes = new HashSet<>();
    public Set<String> disabledStepTypes = new HashSet<>();
    public Set<String> activeScreenIds = new HashSet<>();
    public Set<String> activeEvents = new HashSet<>();
    /**
     * sessionCount grows only while sessionThreshold is non-zero; a threshold of 0 switches the
     * limit off in both incrementSessionCount and isSessionLimitReached.
     */
    public int sessionCount = 0;
    public int sessionThreshold = 0;
    /**
     * Replaced only by a non-null map in setPendingEvents.
     */
    public HashMap<String, ArrayList<JSONObject>> pendingEvents = new HashMap<>();
    public int lastFlowIndex = -1;
    public Set<String> allowedScreens = new HashSet<>();
    public int pendingCount = 0;
    public Set<String> hiddenSteps = new HashSet<String>();
    public EventCounter eventCounter = new EventCounter();
    public app.engagement.FlowManager stateStore = new app.engagement.FlowManager();
    public StudyRegistry userProperties = new StudyRegistry();
    public FrequencyCaps frequencyCaps = new FrequencyCaps();
    /**
     * displayedSteps is capped at 15 by addPendingStep and pendingSteps at 15 by queueInAppAction;
     * entries beyond that are dropped without notice.
     */
    public List<SessionListener> displayedSteps = new ArrayList<>();
    public List<ActionCallback> pendingSteps = new ArrayList<>();
    public List<PlotlineWidgetView.ReadyListener> pendingCampaigns = new ArrayList<>();
    /**
     * Bounded at maxRecentEvents entries by addRecentEvent; getRecentEvents hands out a copy.
     */
    public List<Pair<String, JSONObject>> recentEvents = new ArrayList<>();
    public List<PigeonMessages> stepList2 = new ArrayList<>();
    public StyleResolver stepTracker = new StyleResolver();
    /**
     * Keyed by (current screen, label), so the same label on two screens keeps two separate
     * bounds; setViewLabel writes entries and removeViewData deletes them.
     */
    public Map<Pair<String, String>, TimedBounds> viewDataMap = new HashMap<>();
    public JSONObject deviceData = null;
    public String apiBaseUrl = "https://api.brightpath.example";
    public String apiKey = "";
    /**
     * Notified through onError with the new screen name each time setCurrentScreen runs.
     */
    public FlowManager.ResourceErrorListener screenListener = null;
    public List<WidgetData> storyList = new ArrayList<>();
    public StoryListEvent.InitResponse initResponse = null;
    public FeatureFlagClient launcher;
    public ClickListener clickListener = null;
    public DismissListener dismissListener = null;
    public DataListener dataListener = null;
    /**
     * Null until openDatabase builds it; later calls to openDatabase return early.
     */
    public UserDatabase database;
    /**
     * Concurrent maps, so entries can be read and written from more than one thread without
     * external locking.
     */
    public ConcurrentHashMap<String, Pair<Long, Long>> sessionTimings = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Double> metricValues = new ConcurrentHashMap<>();
    public SessionTracker sessionTracker;
    /**
     * Set up by initWithContext (only while still null) or by registerLifecycle (on each call);
     * getCurrentActivity and getActiveFragments return null while it is null.
     */
    public ActivityTracker lifecycleCallbacks;

    /**
     * Delegates straight to FeatureFlagClient; no singleton state is involved.
     */
    public static String getVariant(String key) {
        return FeatureFlagClient.getVariant(key);
    }

    /**
     * Returns the live disabledStepTypes set, so whatever the caller adds or removes changes which
     * step types count as disabled.
     */
    public static Set<String> getUserIds() {
        return getInstance().disabledStepTypes;
    }

    public static void setWidgetsEnabled(boolean widgetsEnabled) {
        getInstance().widgetsEnabled = widgetsEnabled;
    }

    public static void setLoggedIn(boolean loggedIn) {
        getInstance().loggedIn = loggedIn;
    }

    public static Boolean isInTargetGroup(String key) {
        return FeatureFlagClient.isInTargetGroup(key);
    }

    /**
     * The flag is stored first, so it stays set even if a later step throws; any exception is
     * logged rather than rethrown.
     */
    public static void setSdkDisabled(Boolean sdkDisabled) {
        try {
            getInstance().sdkDisabled = sdkDisabled;
            if (sdkDisabled) {
                // On disabling, the pending update is sent and any showing step dismissed before
                // the disabled tracking event is recorded.
                ActivityTracker.sendPendingUpdate();
                if (getInstance().getCurrentStep() != null) {
                    getInstance().getCurrentStep().dismiss();
                }
                // Both branches send empty property objects; only the event name tells enabling
                // from disabling.
                JSONObject jobj = new JSONObject();
                JSONObject name = new JSONObject();
                ViewUtils.trackEvent("Brightpath Disabled", name, jobj);
            }
            else {
                JSONObject jobj = new JSONObject();
                JSONObject name = new JSONObject();
                ViewUtils.trackEvent("Brightpath Enabled",name,jobj);;
            }
        }
        catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Updates the in-memory locale, which setLocale also posts as a JSON event;
     * setLocaleWithContext additionally persists it in SdkPrefs. Null is ignored.
     */
    @Deprecated(forRemoval = true)
    public static void setSdkLocale(String locale) {
        if (locale != null) {
            getInstance().setLocale(locale);
        }
    }

    /**
     * Returns isSdkEnabled(), which is true when the user has opted out or the SDK flag is
     * disabled.
     */
    public static boolean isSdkInactive() {
        return getInstance().isSdkEnabled();
    }

    /**
     * Same reset sequence as resetSdk, minus clearing the stored identity and feature-flag prefs
     * and without its try/catch, so exceptions reach the caller.
     */
    @Deprecated(forRemoval = true)
    public static void resetState() {
        getInstance().setPreferenceFlag(false);
        EventQueue.reset();
        SessionTracker.reset();
        ActivityTracker.sendPendingUpdate();
        JSONArray data = new JSONArray();
        EventBus.post(new StoryListEvent(data));
    }

    public static String getPayload(String key) {
        return FeatureFlagClient.getPayload(key);
    }

    public static void initBasic(Context context, String key) {
        initWithContext(context, key, "");
    }

    /**
     * The ActivityTracker is created and registered only while lifecycleCallbacks is null, so
     * repeat calls just update the user id and post another LaunchEvent. A null context skips
     * tracker setup but still reaches setUserId.
     */
    public static void initWithContext(Context context, String key, String userId) {

        if (context != null && context.getApplicationContext() != null) {
            if (getInstance().lifecycleCallbacks == null) {
                getInstance().lifecycleCallbacks = new ActivityTracker();
                Application application = (Application) context.getApplicationContext();
                // If the context leads to an activity, handleResume is posted on the main looper
                // so the tracker records that activity without waiting for a lifecycle callback.
                Activity activity = CampaignTrigger.findActivity(context);
                if (activity != null && getInstance().lifecycleCallbacks != null) {
                    try {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                getInstance().lifecycleCallbacks.handleResume(activity);
                            }
                            catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        });
                    }
                    catch (NullPointerException e) {
                        DebugLog.logException(e);
                    }
                }
                if (getInstance().lifecycleCallbacks != null) {
                    application.registerActivityLifecycleCallbacks(getInstance().lifecycleCallbacks);
                }
            }
        }
        // The launch event carries the id read back from the preference store, not the argument
        // directly; no launch happens without both a context and a key.
        getInstance().getPreferenceStore().setUserId(context, userId);
        if (context != null && key != null) {
            EventLauncher.launchEvent(context, key, getInstance().getPreferenceStore().getUserId());
        }
    }

    /**
     * A null WebView disables the element locator instead of attaching one.
     */
    public static void attachWebView(WebView webView) {
        if (webView != null) {
            ElementLocator.getInstance().attach(webView, null);
        } else {
            ElementLocator.getInstance().setEnabled(false);
        }
    }

    public static void refreshCurrentStep() {
        if (getInstance().currentStep != null) {
            getInstance().currentStep.refresh();
        }
    }

    /**
     * Unlike attachWebView, a null WebView is ignored and the locator is left as it is.
     */
    public static void attachWebViewToActivity(WebView webView, Activity activity) {
        if (webView != null) {
            ElementLocator.getInstance().attach(webView, activity);
        }
    }

    /**
     * The base URL is stored before initialisation runs; null keeps the current one.
     */
    public static void initWithUser(Context context, String key, String userId, String apiBaseUrl) {
        if (apiBaseUrl != null) {
            getInstance().setApiBaseUrl(apiBaseUrl);
        }
        initWithContext(context, key, userId);
    }

    /**
     * Swaps in a fresh tracker on each call, unregistering the old one first so it stops receiving
     * callbacks; unlike initWithContext, no resume is fed for an existing activity.
     */
    public static void registerLifecycle(Application application) {
        if (application != null) {
            if (getInstance().lifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(getInstance().lifecycleCallbacks);
            }
            getInstance().lifecycleCallbacks = new ActivityTracker();
            if (getInstance().lifecycleCallbacks != null) {
                application.registerActivityLifecycleCallbacks(getInstance().lifecycleCallbacks);
            }
        }
    }

    public static void initWithKey(Context context, String key) {
        initWithDeviceId(context, key, "");
    }

    /**
     * A non-empty str2 is saved under "deviceId" before initialising with key str and an empty
     * user id; a null str2 throws inside the try, is logged, and initialisation still runs.
     */
    public static void initWithDeviceId(Context context, String str, String str2) {
        try {
            if (!str2.isEmpty()) {
                SdkPrefs.putString2(context, "deviceId", str2);
            }
        } catch (Exception exception) {
            DebugLog.logException(exception);
        }
        initBasic(context, str);
    }

    /**
     * Creates the singleton on the first call and returns the same object on every later call.
     */
    public static PlotlineSdk getInstance() {
        if (instance == null) {
            instance = new PlotlineSdk();
        }
        return instance;
    }

    /**
     * Runs the shared reset steps in order, then clears the stored identity and feature-flag
     * prefs; if any step throws, the remaining steps are skipped and the exception is logged.
     */
    public static void resetSdk(Context context) {
        try {
            getInstance().setPreferenceFlag(false);
            EventQueue.reset();
            SessionTracker.reset();
            ActivityTracker.sendPendingUpdate();
            JSONArray name = new JSONArray();
            EventBus.post(new StoryListEvent(name));
            getInstance().getPreferenceStore().clearIdentity(context);
            FeatureFlagPrefs.clearFFPrefs(context);
        }
        catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Null event names are ignored here and in the other showScreen variants.
     */
    public static void showScreen(String event) {
        if (event != null) {
            CampaignTrigger.trackSimpleEvent(event);
        }
    }

    public static void showScreenWithContext(String event, Context context) {
        if (event != null) {
            CampaignTrigger.trackEventInContext(event, null, context);
        }
    }

    /**
     * Delegates with an empty view string.
     */
    public static void setViewLabel(String event, RectF view) {
        setViewLabel(event, "", view);
    }

    public static void showScreenWithData(String event, JSONObject data) {
        if (event != null) {
            CampaignTrigger.trackEventWithProperties(event, data);
        }
    }

    /**
     * Stores the bounds with the current time under (current screen, event). Example: while the
     * current screen is "a:home", setViewLabel("cta", "", rect) stores key ("a:home", "cta"),
     * replacing any earlier entry for that pair. Nothing is stored while sdkDisabled is true;
     * opt-out alone does not block it.
     */
    public static void setViewLabel(String event, String view, RectF rect) {
        try {
            if (!getInstance().getSdkDisabled()) {
                getInstance().getElementBounds().put(new Pair<>(getInstance().getCurrentScreen(), event), new TimedBounds(view, rect, System.currentTimeMillis()));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public static void showScreenWithData(String event, JSONObject data, Context context) {
        if (event != null) {
            CampaignTrigger.trackEventInContext(event, data, context);
        }
    }

    /**
     * Builds a poll dialog from Question.mockQuestions() under the id "mockStudy"; returns without
     * showing anything when no activity can be found from the context.
     */
    public static void showMockStudy(Context context) {
        List<Question> dummyData = Question.mockQuestions();
        Activity activity = CampaignTrigger.findActivity(context);
        if (activity == null) {
            return;
        }
        PollDialog.create(activity, "mockStudy", dummyData, true, "Thanks for your input", false).show();
    }

    /**
     * The key uses the current screen, so this only removes an entry set while the same screen was
     * current; a label stored on another screen stays.
     */
    public static void removeViewData(String str) {
        getInstance().getElementBounds().remove(new Pair(getInstance().getCurrentScreen(), str));
    }

    /**
     * Null is ignored; the object is handed to the StyleResolver held in stepTracker.
     */
    public static void trackJsonEvent(JSONObject jSONObject) {
        if (jSONObject != null) {
            getInstance().stepTracker.apply(jSONObject);
        }
    }

    public static void showWidgetFor(Context context, String event, String widgetShown) {
        StoryManager.showWidget(context, event, widgetShown);
    }

    /**
     * Adds the name to activeEvents; a repeated name leaves the set unchanged.
     */
    public static void addScreen(String event) {
        getInstance().getActiveEvents().add(event);
    }

    /**
     * Each name is added to disabledStepTypes, then a single disabled tracking event lists them
     * under "stepTypes"; a null array is ignored and any failure is logged.
     */
    public static void disableStepTypes(String[] stepTypes) {
        if (stepTypes != null) {
            try {

                for(String stepType : stepTypes) {
                    getInstance().disabledStepTypes.add(stepType);
                }
                JSONObject jobj = new JSONObject();
                JSONObject name = new JSONObject().put("stepTypes", new JSONArray(stepTypes));
                ViewUtils.trackEvent("Brightpath Disabled", name,jobj);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public static void showStep(String stepId) {
        if(stepId != null) {
            showStepInActivity(stepId, null);
        }
    }

    /**
     * Normalises the id to start with "a:", so "checkout" becomes "a:checkout" while "a:checkout"
     * stays unchanged, then makes it the current screen, tracks it as an event and replaces the
     * current StepLauncher.
     */
    public static void showStepInActivity(String stepId, Activity activity) {
        if (stepId != null) {
            if (!stepId.startsWith("a:")) {
                stepId = "a:"+stepId;
            }
            getInstance().setCurrentScreen(stepId);
            showScreen(stepId);
            if(getInstance().currentStep != null) {
                // The old launcher is stopped before its reference is overwritten, after which
                // this class can no longer reach it.
                getInstance().currentStep.stop(true);
            }
            getInstance().currentStep = new StepLauncher(stepId);
            getInstance().currentStep.start(activity);
            // The copy is needed because the lambda can only capture an effectively final variable
            // and stepId may have been reassigned above.
            String finalStepId = stepId;
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                // Runs later on the main thread: if FlowManager's current step has a non-empty
                // clientElementId and a triggerEvents list that lacks this step id, the pending
                // update is sent.
                handler.post(()-> {
                    try {
                        if (getInstance().isSdkEnabled()) {
                            Step step = FlowManager.getInstance().currentStep;
                            if (step != null && !step.clientElementId.isEmpty()) {
                                List<String> triggerEvents = step.triggerEvents;
                                if (triggerEvents != null && !triggerEvents.contains(finalStepId)) {
                                    ActivityTracker.sendPendingUpdate();
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                });
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Null is ignored, so the platform keeps its previous name, "NATIVE" by default.
     */
    public static void setPlatformName(String platformName) {
        if (platformName != null) {
            getInstance().setPlatformNameRaw(platformName);
        }

    }

    public static void initUiHelper(Context context) {
        PlotlineWidgetView.initialize(context);
    }

    /**
     * Sets the in-memory locale and persists it under "locale"; null leaves both untouched.
     */
    public static void setLocaleWithContext(Context context, String locale) {
        if (locale != null) {
            getInstance().setLocale(locale);
            SdkPrefs.putString2(context, "locale", locale);
        }
    }

    /**
     * Empties disabledStepTypes in place, so the set returned earlier by getUserIds also becomes
     * empty, then records an enabled event flagged "allStepTypes".
     */
    public static void enableAllStepTypes() {
        try {
            getInstance().disabledStepTypes.clear();
            JSONObject name = new JSONObject().put("allStepTypes", true);
            JSONObject payload = new JSONObject();
            ViewUtils.trackEvent("Brightpath Enabled", name ,payload);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * The argument is stored unchanged as analyticsPaused.
     */
    public static void setEnabledFlag(boolean state) {
        getInstance().setAnalyticsPaused(state);
    }

    public static void setClickListener(ClickListener function) {
        getInstance().clickListener = function;
    }

    public static void setDismissListener(DismissListener function) {
        getInstance().dismissListener = function;
    }

    public static void setDataListener(DataListener function) {
        getInstance().dataListener = function;
    }

    /**
     * The check runs later on the main thread: if a screen is shown the action runs then,
     * otherwise it joins pendingSteps up to 15, and with 15 already waiting a sixteenth is
     * dropped. A null action does nothing.
     */
    public static void queueInAppAction(ActionCallback function) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()-> {
                if (function != null) {
                    if (getInstance().getScreenShown()) {
                        function.run();
                    }
                    else {
                        if (getInstance().pendingSteps.size() < 15) {
                            getInstance().pendingSteps.add(function);
                        }
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public static void sendJsonEvent(final JSONObject jobj) {
        if(jobj != null) {
            JsonEventHelper.dispatchJson(jobj);
        }
    }

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public List<WidgetData> getStoryList() {
        return storyList;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public StoryListEvent.InitResponse getInitResponse() {
        return initResponse;
    }

    public List<PlotlineWidgetView.ReadyListener> getPendingCampaigns() {
        return pendingCampaigns;
    }

    public StepLauncher getCurrentStep() {
        return currentStep;
    }

    public String getLocale() {
        return locale;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * A threshold of 0 means no limit. Example: with sessionThreshold 3, counts 0 to 2 give false
     * and 3 or more give true.
     */
    public boolean isSessionLimitReached() {
        boolean reached = false;
        try {
            if (sessionThreshold != 0 && sessionCount >= sessionThreshold) {
                reached = true;
            }
        }
        catch (Exception ignored) {
        }
        return reached;
    }

    public Set<String> getAllowedStepTypes() {
        return allowedStepTypes;
    }

    public EventQueue getRuleEngine() {
        return ruleEngine;
    }

    /**
     * Counting happens only while a threshold is set, so sessions that pass with threshold 0 do
     * not count towards a limit set later.
     */
    public void incrementSessionCount() {
        try {
            if (sessionThreshold != 0) {
                sessionCount++;
                DebugLog.logMessage("Incremented Session Count:" + sessionCount);
            }
        }
        catch (Exception ignored){
        }
    }

    public void setAnalyticsPaused(boolean enabled) {
        analyticsPaused = enabled;
    }

    public boolean isAnalyticsPaused() {
        return analyticsPaused;
    }

    public void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    /**
     * Writes autoTrackScreens, the field read by isAutoTrackScreens; the autoTrackEnabled field is
     * left untouched.
     */
    public void setAutoTrackEnabled(Boolean enabled) {
        autoTrackScreens = enabled;
    }

    public void setLogsEnabled(boolean enabled) {
        logsEnabled = enabled;
    }

    public void setAutoDismiss(boolean enabled) {
        autoDismiss = enabled;
    }

    public FeatureFlagClient getLauncher() {
        return launcher;
    }

    public List<ActionCallback> getPendingSteps() {
        return pendingSteps;
    }

    public void setShowOnLaunch(Boolean showOnLaunch) {
        this.showOnLaunch = showOnLaunch;
    }

    public app.engagement.FlowManager getStateStore() {
        return stateStore;
    }

    public StudyRegistry getUserProperties() {
        return userProperties;
    }

    /**
     * Null keeps the current set.
     */
    public void setAllowedScreens(Set<String> allowedScreens) {
        if (allowedScreens != null) {
            this.allowedScreens = allowedScreens;
        }
    }

    /**
     * Returns platformName, not the locale.
     */
    public String getLocale2() {
        return platformName;
    }

    /**
     * Synchronized with an early return, so concurrent or repeated calls build at most one
     * database. The application context keeps the database from holding onto an activity. The
     * migrations chain schema versions 1 through 7 one step at a time.
     */
    public synchronized void openDatabase(Context context) {
        if (database != null) {
            return;
        }
        Migration migration1To2 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                // Version 2 adds a timestamps column to events and the widget_data table keyed by
                // clientElementId.
                db.execSQL("ALTER TABLE events ADD COLUMN timestamps TEXT");
                db.execSQL("CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
            }
        };
        Migration migration2To3 = new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT)");
            }
        };
        Migration migration3To4 = new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                // Version 4 adds storyview keyed by storyId and a properties column on events.
                db.execSQL("CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL PRIMARY KEY, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER)");
                db.execSQL("ALTER TABLE events ADD COLUMN properties TEXT");
            }
        };
        Migration migration4To5 = new Migration(4, 5) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                // Version 5 adds ttl and lastInitTime columns to init_data.
                db.execSQL("ALTER TABLE `init_data` ADD COLUMN `ttl` INTEGER");
                db.execSQL("ALTER TABLE `init_data` ADD COLUMN `lastInitTime` INTEGER");
            }
        };
        Migration migration5To6 = new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                // Version 6 adds stored_events; version 7 below adds feature_flags keyed by
                // featureFlagId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
            }
        };
        Migration migration6To7 = new Migration(6, 7) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT PRIMARY KEY NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT)");
            }
        };
        // Room's build() returns the handle without opening the file; the migrations run when the
        // database is first opened.
        database = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, "event-db-4")
                .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6, migration6To7).build();
    }

    public IdentityManager getPreferenceStore() {
        return preferenceStore;
    }

    public void setLastFlowIndex(int lastFlowIndex) {
        this.lastFlowIndex = lastFlowIndex;
    }

    public List<SessionListener> getStepList() {
        return displayedSteps;
    }

    public void setUserOptedOut(Boolean userOptedOut) {
        this.userOptedOut = userOptedOut;
    }

    /**
     * Returns pendingTracking, the flag set by setPreferenceFlag.
     */
    public Boolean getDebugEnabled() {
        return pendingTracking;
    }

    public void setSessionUserId (String userId) {
        this.userId = userId;
    }

    public Boolean getScreenShown() {
        return screenShown;
    }

    public Boolean getHasPermission() {
        return hasPermission;
    }

    public void setStoryList(List<WidgetData> arrayList) {
        storyList = arrayList;
    }

    public String getHasPermissionText() {
        if(hasPermission) {
            return "yes";
        }
        return "no";
    }

    /**
     * Keeps at most 15 listeners; later ones are dropped without notice.
     */
    public void addPendingStep(SessionListener sessionListener) {
        try {
            if(this.displayedSteps.size() < 15) {
                this.displayedSteps.add(sessionListener);
            }
        }
        catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void setInitResponse(StoryListEvent.InitResponse initResponse) {
        this.initResponse = initResponse;
    }

    public FrequencyCaps getFrequencyCaps() {
        return frequencyCaps;
    }

    /**
     * While pendingTracking is true the listener is discarded instead of queued.
     */
    public void addPendingCampaign(PlotlineWidgetView.ReadyListener value) {
        try {
            if (!pendingTracking) {
                pendingCampaigns.add(value);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * The new locale is also posted as a {"locale": value} JSON event; a JSONException from
     * building it is swallowed.
     */
    public void setLocale(String locale) {
        this.locale = locale;
        try {
            PlotlineSdk.sendJsonEvent(new JSONObject().put("locale",locale));
        }
        catch (org.json.JSONException jsonException) {
        }
    }

    public ConcurrentHashMap<String, Pair<Long, Long>> getCampaignTimings() {
        return sessionTimings;
    }

    public void setHiddenFlowIds(Set<String> hiddenFlowIds) {
        if (hiddenFlowIds != null) {
            this.hiddenFlowIds = hiddenFlowIds;
        }
    }

    public Set<String> getHiddenFlowIds() {
        return hiddenFlowIds;
    }

    public void resetSessionCount() {
        sessionCount = 0;
    }

    public void setPushMode(String pushMode) {
        if (pushMode != null) {
            this.pushMode = pushMode;
        }
    }

    public String getPushMode() {
        return this.pushMode;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setSuppressedScreens(Set<String> suppressedScreens) {
        if (suppressedScreens != null) {
            this.suppressedScreens = suppressedScreens;
        }
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setHiddenSteps(Set<String> hiddenSteps) {
        if (hiddenSteps != null) {
            this.hiddenSteps = hiddenSteps;
        }
    }

    public Boolean getShowOnLaunchFlag() {
        return showOnLaunch;
    }

    public JSONObject getDeviceData() {
        return deviceData;
    }

    /**
     * Reads the listener from the singleton rather than from this object; the dismiss and data
     * listener getters do the same.
     */
    public ClickListener getClickListener() {
        return getInstance().clickListener;
    }

    public void setPendingEvents(HashMap<String, ArrayList<JSONObject>> stringArrayListHashMap) {
        if (stringArrayListHashMap != null) {
            this.pendingEvents = stringArrayListHashMap;
        }
    }

    public DismissListener getDismissListener() {
        return getInstance().dismissListener;
    }

    /**
     * Every screen change, including those from showStepInActivity, reaches the listener through
     * its onError method with the new name.
     */
    public void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
        if (screenListener != null) {
            screenListener.onError(currentScreen);
        }
    }

    public DataListener getDataListener() {
        return getInstance().dataListener;
    }

    public void setScreenListener(FlowManager.ResourceErrorListener screenListener) {
        this.screenListener = screenListener;
    }

    public JSONObject getUserAttributes() {
        return userAttributes;
    }

    public void setSessionTracker(SessionTracker sessionTracker) {
        this.sessionTracker = sessionTracker;
    }

    /**
     * Returns a copy, so callers can iterate without seeing later additions; the JSONObject
     * payloads inside are still shared.
     */
    public List<Pair<String, JSONObject>> getRecentEvents() {
        return new ArrayList<>(recentEvents);
    }

    public void setDeviceInfo(String appVersionS, String isPlotlineS, String SdkVersionS, String osVersionS, String toApi24) {
        getDeviceInfo().setAppVersion(appVersionS);
        getDeviceInfo().setIsPlotline(isPlotlineS);
        getDeviceInfo().setSdkVersion(SdkVersionS);
        getDeviceInfo().setOsVersion(osVersionS);
        getDeviceInfo().setToApi24(toApi24);
    }

    public ConcurrentHashMap<String, Double> getMetricValues() {
        return metricValues;
    }

    /**
     * The merged result from ViewUtils.mergeJson replaces userAttributes.
     */
    public void mergeUserProperties(JSONObject userProperties) {
        userAttributes = ViewUtils.mergeJson(userAttributes, userProperties);
    }

    public Set<String> getSuppressedScreens() {
        return suppressedScreens;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    /**
     * Example: with 100 events stored, adding one removes index 0 first, so the list stays at 100
     * in arrival order. A failure is logged and the event is not stored.
     */
    public void addRecentEvent(String eventName, JSONObject payload) {
        try {
            Pair<String,JSONObject> event = new Pair<>(eventName,payload);
            if(recentEvents.size() >= maxRecentEvents) {
                recentEvents.remove(0);
            }
            recentEvents.add(event);
        }
        catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    /**
     * Returns null when there is no tracker or it has no current activity.
     */
    public Activity getCurrentActivity() {
        if (lifecycleCallbacks != null && lifecycleCallbacks.getCurrentActivity() != null) {
            return lifecycleCallbacks.getCurrentActivity();
        }
        return null;
    }

    public void setStepTypes(Set<String> stepTypes) {
        if (stepTypes != null) {
            this.allowedStepTypes = stepTypes;
        }
    }

    /**
     * Replaces the list rather than clearing it, so a list obtained earlier from getStepList keeps
     * its old entries; clearPendingCampaigns, clearRecentEvents and clearUserAttributes behave the
     * same way.
     */
    public void clearDisplayedSteps() {
        displayedSteps = new ArrayList<>();
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    public void setRuleEngine(EventQueue eventSystem) {
        this.ruleEngine = eventSystem;

    }

    /**
     * Unlike the other clear methods, this empties the existing list, so a list previously
     * returned by getPendingSteps is emptied too.
     */
    public void clearPendingSteps() {
        try {
            this.pendingSteps.clear();
        }
        catch (Exception e) {
            DebugLog.logException(e);

        }

    }

    public long getInitDelayMillis() {
        return initDelayMillis;
    }

    public void setLauncher(FeatureFlagClient launcher) {
        this.launcher = launcher;
    }

    public void clearUserAttributes() {
        userAttributes = new JSONObject();
    }

    public Boolean isInsideFlow() {
        return insideFlow;
    }

    public void clearRecentEvents() {
        recentEvents = new ArrayList<>();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Stores the value in pendingTracking, which getDebugEnabled returns and addPendingCampaign
     * checks.
     */
    public void setPreferenceFlag(Boolean logsEnabled) {
        this.pendingTracking = logsEnabled;
    }

    public Boolean getWidgetsEnabled() {
        return widgetsEnabled;
    }

    public void setScreenShown(Boolean screenShown) {
        this.screenShown = screenShown;
    }

    public void clearPendingCampaigns() {
        pendingCampaigns = new ArrayList<>();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setHasPermission(Boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public boolean isLogsEnabled() {
        return logsEnabled;
    }

    public Boolean getSdkDisabled() {
        return sdkDisabled;
    }

    public ActivityTracker getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public boolean isAnalyticsPausedFlag() {
        return analyticsPaused;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public String getAppKey() {
        return apiKey;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public List<PigeonMessages> getStepList2() {
        return stepList2;
    }

    public Boolean isAutoTrackScreens() {
        return autoTrackScreens;
    }

    public void setDeviceData(JSONObject deviceData) {
        this.deviceData = deviceData;
    }

    public Set<String> getHiddenSteps() {
        return hiddenSteps;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    /** Element ids of the embedded widgets that have shown a campaign. */
    public Set<String> widgetIds = new HashSet<>();
    /** Heights (dp) that widget slots keep while their campaign loads, by element id. */
    public Map<String, Double> preloadedHeights = new HashMap<>();
    /** Whether fragment lookups also walk each active fragment's child fragments. */
    public boolean nestedFragmentsEnabled = false;

    public Set<String> getWidgetIds() {
        return widgetIds;
    }

    public Map<String, Double> getPreloadedHeights() {
        return preloadedHeights;
    }

    public boolean isNestedFragmentsEnabled() {
        return nestedFragmentsEnabled;
    }

    public Map<Pair<String, String>, TimedBounds> getElementBounds() {
        return viewDataMap;
    }

    public Set<String> getAllowedScreens() {
        return allowedScreens;
    }

    public void setPlatformNameRaw(String platformName) {
        this.platformName = platformName;
    }

    public Set<String> getActiveEvents() {
        return activeEvents;
    }

    public Set<String> getActiveScreenIds() {
        return activeScreenIds;
    }

    public HashMap<String, ArrayList<JSONObject>> getPendingEvents() {
        return pendingEvents;
    }

    public int getLastFlowIndex() {
        return lastFlowIndex;
    }

    /**
     * Returns null when there is no tracker or no current activity; otherwise the tracker's
     * fragment list.
     */
    public List<androidx.fragment.app.Fragment> getActiveFragments() {
        if (lifecycleCallbacks != null && lifecycleCallbacks.getCurrentActivity() != null) {
            return lifecycleCallbacks.getFragments();
        }
        return null;
    }

    /**
     * True when the user has opted out or the SDK is disabled; setViewLabel checks only
     * sdkDisabled.
     */
    public Boolean isSdkEnabled() {
        return this.userOptedOut || this.sdkDisabled;
    }

    public void setRetryDelayMillis(long retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    public EventCounter getEventCounter() {
        return eventCounter;
    }

    public void setInitDelayMillis(long initDelayMillis) {
        this.initDelayMillis = initDelayMillis;
    }

    public UserDatabase getDatabase() {
        return database;
    }

    public String getSessionUserId() {
        return userId;
    }

    public void setSessionThreshold(int sessionThreshold) {
        this.sessionThreshold = sessionThreshold;
    }

    public void setInsideFlow(Boolean stepListConsumed) {
        insideFlow = stepListConsumed;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Null keeps the current set.
     */
    public void setActiveScreenIds(Set<String> activeScreenIds) {
        if (activeScreenIds != null) {
            this.activeScreenIds = activeScreenIds;
        }
    }
}
