/*
 * Builds the thumbnail row at once with no viewed data, then posts a StoryViewFetchTask and
 * rebuilds the row when it answers with the stored slide indexes. Only the keys of slideIndexes
 * decide a border's seen colour here; the map itself goes to StoryDialog along with bindStories as
 * its callback, so the borders can be redrawn after playback.
 */
package story;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.engagement.Story;
import app.engagement.StoryWidgetConfig;
import app.engagement.WidgetCampaign;
import app.engagement2.StoryViewFetchTask;
import app.plotline.view.StyleResolver;
import app.screenshot.EventBus;
import app.story.StoryDialog;
import app.video.AdViewBinder;
import app.video.ViewUtils;

/**
 * A widget slot's story group: a row of round thumbnails with their titles. A story the user has
 * opened gets the seen border colour, the others the unseen one; a tap plays the group from that
 * story, resuming each story where it was left.
 */
public class StoryView extends HorizontalScrollView {
    public final WidgetCampaign campaign;
    public final LinearLayout row;
    /**
     * Starts empty, so the first bind shows every story as unseen; the fetch result replaces it as
     * a whole.
     */
    public Map<String, Integer> slideIndexes = new HashMap<>();

    public StoryView(Context context, WidgetCampaign campaign) {
        super(context);
        this.campaign = campaign;
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        bindStories();
        EventBus.post(new StoryViewFetchTask(campaign.stories.stories, viewed -> {
            // A null result keeps the current map, and the row is rebuilt either way.
            if (viewed != null) slideIndexes = viewed;
            bindStories();
        }));
    }

    public void bindStories() {
        // The row is cleared first because bindStories runs again after the fetch and from
        // StoryDialog's callback; without this, items would pile up.
        row.removeAllViews();
        StoryWidgetConfig config = campaign.stories.settings;
        for (int i = 0; i < campaign.stories.stories.size(); i++) {
            Story story = campaign.stories.stories.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            ImageView thumbnail = new ImageView(getContext());
            GradientDrawable border = new GradientDrawable();
            border.setShape(GradientDrawable.OVAL);
            String borderColor = slideIndexes.containsKey(story.storyId) ? config.seenBorderColor : config.unseenBorderColor;
            // Stroke width is borderThickness in dp; a missing or unparseable colour string gives
            // gray.
            border.setStroke((int) ViewUtils.dpToPx(config.borderThickness), StyleResolver.isValidColor(borderColor) ? Color.parseColor(borderColor) : Color.GRAY);
            thumbnail.setBackground(border);
            // Insets the image inside the ring: a borderSize of 70 and a thumbnailSize of 60 give
            // (70 - 60) / 2 = 5 dp on each side.
            int padding = (int) ViewUtils.dpToPx((config.borderSize - config.thumbnailSize) / 2);
            thumbnail.setPadding(padding, padding, padding, padding);
            // Clips the image to the oval background's outline, so it shows round.
            thumbnail.setClipToOutline(true);
            if (story.thumbnailImage != null && !story.thumbnailImage.isEmpty()) {
                ViewUtils.loadImage(story.thumbnailImage, getContext(), thumbnail);
            }
            int size = (int) ViewUtils.dpToPx(config.borderSize);
            item.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(getContext());
            AdViewBinder.bindLayout(getContext(), null, config.storyTitleStyle, title, story.storyTitle, true);
            item.addView(title, new LinearLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT));
            final int index = i;
            // The dialog gets the map held at click time and opens the group at this story's
            // index.
            item.setOnClickListener(v -> new StoryDialog(getContext(), campaign.stories.stories, index, config, slideIndexes, this::bindStories).show());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginEnd((int) ViewUtils.dpToPx(config.interStorySpacing));
            row.addView(item, params);
        }
    }
}
