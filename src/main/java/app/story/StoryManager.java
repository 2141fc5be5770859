package app.story;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.engagement2.StoryViewFetchTask;
import app.screenshot.EventBus;
import app.screenshot.WidgetDataTask;
import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;

/**
 * Opens a story group from the cached widget data: the story with the given id, at the given
 * slide, or else where the user last left each story.
 */
public class StoryManager {
    public interface DismissCallback {
        void onDismiss();
    }

    public static void showWidget(Context context, String storyId, String slideId) {
        EventBus.post(new WidgetDataTask(storyId, slideId, PlotlineSdk.getInstance().getStoryList(), (stories, config, groupIndex, itemIndex) -> {
            if (stories == null || stories.isEmpty()) {
                return;
            }
            EventBus.post(new StoryViewFetchTask(stories, viewed -> {
                Map<String, Integer> slideIndexes = viewed != null ? viewed : new HashMap<>();
                // The player opens a story after its last viewed slide, so the slide asked for
                // is given as viewed up to the one before it.
                if (slideId != null) {
                    slideIndexes.put(storyId, itemIndex - 1);
                }
                Activity activity = CampaignTrigger.findActivity(context);
                new StoryDialog(activity != null ? activity : PlotlineSdk.getInstance().getCurrentActivity(), stories, groupIndex, config, slideIndexes, null).show();
            }));
        }));
    }
}
