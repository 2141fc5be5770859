/*
 * Searches cached widget campaign data off the main thread for the story whose id equals targetId
 * and hands the result to the main thread. doInBackground parses each widget's JSON into campaigns
 * and drops empty, expired or ineligible ones. It keeps only eligible stories, and on a match
 * records the filtered story list, its settings, the story's position and, when subId is given,
 * the slide's position. onPostExecute passes those four values to the callback. With no match,
 * stories and config stay null and both indexes stay 0.
 */
package app.screenshot;

import app.engagement.Slide;
import app.engagement.Story;
import app.engagement.StoryWidgetConfig;
import app.engagement.WidgetCampaign;
import app.engagement2.WidgetData;
import app.engagement2.EligibilityChecker;
import app.plotline.view.DebugLog;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WidgetDataTask extends AsyncTask<Void, Void, Void> {

    public final List<WidgetData> widgets;
    public final ResultCallback callback;

    public List<Story> stories;
    public StoryWidgetConfig config;
    /**
     * These defaults are what the callback receives when no story matches.
     */
    public int groupIndex = 0;
    public int itemIndex = 0;
    public String targetId;
    public String subId;

    public interface ResultCallback {
        void onResult(List<Story> stories, StoryWidgetConfig config, int groupIndex, int itemIndex);
    }

    public WidgetDataTask(String targetId, String subId, List<WidgetData> widgets, ResultCallback callback) {
        this.targetId = targetId;
        this.subId = subId;
        this.widgets = widgets;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... voids) {
        for (WidgetData widget : widgets) {
            try {
                // A parse failure anywhere in a widget skips that widget's remaining campaigns,
                // while values found earlier are kept.
                JSONArray array = new JSONArray(widget.widgetData);

                for (int j = 0; j < array.length(); j++) {

                    WidgetCampaign campaign = new WidgetCampaign(array.getJSONObject(j));

                    // Discard empty campaign
                    if (!campaign.stories.hasStories) continue;

                    // Not used once the cached data is older than the campaign's TTL
                    if (System.currentTimeMillis() - widget.lastUpdated > campaign.ttl) {
                        // ttl is compared in milliseconds. Example: data updated 90000 ms ago with
                        // a ttl of 60000 is skipped.
                        DebugLog.logMessage("Widget Data Expired; Not used");
                        continue;
                    }

                    // Not used if the conditions are not met
                    if (!EligibilityChecker.evaluateConditions(campaign.userFilters)) continue;

                    if (!campaign.stories.hasStories) continue;

                    List<Story> affectedStories = new ArrayList<>();
                    for (Story story : campaign.stories.stories) {
                        if (EligibilityChecker.evaluateConditions(story.userFilters))
                            affectedStories.add(story);
                    }

                    // Reset current set of stories and set the filtered list of stories
                    campaign.stories.stories.clear();
                    // Replacing the contents in place means the list later stored in stories is
                    // the filtered one.
                    campaign.stories.stories.addAll(affectedStories);

                    // Discard this campaign if no stories are eligible
                    if (campaign.stories.stories.size() == 0) continue;

                    for (Story story : campaign.stories.stories) {
                        // Each match overwrites the previous one, so the last matching story
                        // across all widgets and campaigns wins.
                        if(story.storyId.equals(targetId)){
                            stories = campaign.stories.stories;
                            config = campaign.stories.settings;
                            groupIndex = stories.indexOf(story);
                            // Reset so that a match without a slide hit starts at the first slide,
                            // not at an index left by an earlier match.
                            itemIndex = 0;
                            if(subId != null){
                                for(Slide slide : story.slides){
                                    if(slide.slideId.equals(subId)) {
                                        // The last matching slide wins. If none matches, itemIndex
                                        // stays 0.
                                        itemIndex = story.slides.indexOf(slide);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception err) {
                // Malformed cached data is ignored
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // With a null callback the results are computed but never delivered.
        if (callback != null) {
            callback.onResult(stories, config, groupIndex, itemIndex);
        }
    }
}
