/*
 * Loads a cached list of widget campaigns for cacheKey on a background thread and passes the first
 * one that qualifies to the callback, or null if none does. Each JSON entry becomes a
 * WidgetCampaign and is filtered in order by group and fallback, cache age against its ttl, user
 * conditions, and then story eligibility or control-group handling. Two static id sets shared by
 * all tasks stop the assignment event and the control-group report from repeating for an id
 * already recorded.
 */
package app.engagement2;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engagement.Story;
import app.engagement.WidgetCampaign;
import app.plotline.view.DebugLog;
import util.ViewUtils;
import app.trigger2.PlotlineSdk;
import plotline.api.PlotlineApi;

public class WidgetLoadTask extends AsyncTask<Void, Void, WidgetCampaign> {

    public interface WidgetLoadCallback {
        void onWidgetLoaded(WidgetCampaign widget);
    }

    public final String cacheKey;
    public final WidgetLoadCallback callback;

    public static final HashSet<String> skippedWidgetIds = new HashSet<>();
    public static final HashSet<String> assignedWidgetIds = new HashSet<>();

    public WidgetLoadTask(Context context, String cacheKey, WidgetLoadCallback callback) {
        this.cacheKey = cacheKey;
        this.callback = callback;

        // The database is opened here, on the creating thread, before doInBackground reads it
        // through getDatabase().
        PlotlineSdk.getInstance().openDatabase(context);
    }

    @Override
    public WidgetCampaign doInBackground(Void... w) {
        try {
            WidgetData cachedData = PlotlineSdk.getInstance().getDatabase().widgetDataDao().findWidgetData(cacheKey);
            // No cached entry for this key means nothing to show, and null goes to the callback.
            if (cachedData == null) return null;

            JSONArray widgetDataList = new JSONArray(cachedData.widgetData);

            for (int i = 0; i < widgetDataList.length(); i++) {
                WidgetCampaign widget = new WidgetCampaign(widgetDataList.getJSONObject(i));

                boolean isFallback = (widget.fallbackConfig != null && widget.fallbackConfig.enabled) || widget.stories.hasStories;
                boolean isTargetWidget = widget.inTargetGroup;
                boolean isControlGroup = !widget.inTargetGroup;

                // A target-group widget goes on only if its fallback config is enabled or it has
                // stories; control-group widgets always go on here.
                if (!isFallback && isTargetWidget) continue;

                // Each widget's ttl is checked against the one shared cache time. For
                // example, stored at 1000, now 7000 and ttl 5000 give 6000 > 5000, so
                // the widget is skipped.
                boolean dataExpired = System.currentTimeMillis() - cachedData.lastUpdated > widget.ttl;
                if (dataExpired) {
                    DebugLog.logMessage("Widget Data Expired; Not used");
                    continue;
                }

                DebugLog.logMessage("Loaded Widget Data Successfully, " + widget.id);
                boolean meetsDisplayConditions = EligibilityChecker.evaluateConditions(widget.userFilters);
                if (!meetsDisplayConditions) continue;
                // The assignment event fires only for target-group widgets of experimentType
                // DEFAULT whose id is not yet in assignedWidgetIds.
                if (isTargetWidget && Objects.equals(widget.experimentType, "DEFAULT") && !assignedWidgetIds.contains(widget.id)) {
                    ViewUtils.trackEvent("Plotline Target Group Assigned", new JSONObject().put("widgetId", widget.id), widget.trackingProperties);
                    assignedWidgetIds.add(widget.id);
                }

                // Filter out non-eligible stories
                if (widget.stories.hasStories) {
                    List<Story> eligibleStories = new ArrayList<>();
                    for (Story story : widget.stories.stories) {
                        boolean meetsStoryDisplayConditions = EligibilityChecker.evaluateConditions(story.userFilters);
                        if (meetsStoryDisplayConditions) eligibleStories.add(story);
                    }

                    // The story list is filtered in place, so a returned widget carries only
                    // stories whose conditions passed; with none left the widget is skipped.
                    widget.stories.stories.clear();
                    widget.stories.stories.addAll(eligibleStories);

                    if (widget.stories.stories.size() == 0) continue;
                } else if (isControlGroup) {
                    // Reached by control-group widgets without stories, which are never returned;
                    // an id is reported only if it is not yet in skippedWidgetIds.
                    if (!skippedWidgetIds.contains(widget.id)) {
                        PlotlineApi.trackControlGroup(widget.id);
                        skippedWidgetIds.add(widget.id);
                    }
                    continue;
                }

                // The first widget that passes every check ends the loop, and later entries are
                // not examined.
                return widget;
            }

        } catch (Exception e) {
            // A parse or read failure is logged and treated as no widget.
            DebugLog.logException(e);
            return null;
        }

        return null;
    }

    @Override
    public void onPostExecute(WidgetCampaign result) {
        super.onPostExecute(result);
        // A null callback is allowed; otherwise the result, null included, is passed on.
        if (callback != null) callback.onWidgetLoaded(result);
    }
}
