/*
 * Supplies one StoryFragment per slide of a single story to the pager and passes each one the
 * shared controller and widget config. Each fragment also gets a video-watched callback that
 * records a videoWatched event for its story and slide.
 */
package app.story;

import app.engagement.Slide;
import app.engagement.Story;
import app.engagement.StoryWidgetConfig;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import annotation.NonNull;

import plotline.api.PlotlineApi;

public class StoryPagerAdapter extends FragmentStateAdapter {
    public List<Slide> slides;
    public StoryController listener;
    public final StoryWidgetConfig storyConfig;
    public Story story;

    public StoryPagerAdapter(@NonNull FragmentActivity activity, List<Slide> slideList, StoryWidgetConfig storyConfig, StoryController listener, Story story) {
        super(activity);
        this.slides = slideList;
        this.listener = listener;
        this.storyConfig = storyConfig;
        this.story = story;
    }


    @Override
    @NonNull
    public Fragment createFragment(int position) {

        StoryFragment storyFragment = StoryFragment.newInstance(slides.get(position), new VideoWatchCallback() {
            @Override
            public void onVideoWatched(String videoUrl) {
                // Reports only when the story, slide list and slide are present. The callback's
                // string goes in the field where click events send the button id.
                if (story == null || slides == null || slides.get(position) == null) return;
                PlotlineApi.trackStoryEvent(story.storyId, slides.get(position).slideId, "videoWatched", videoUrl, false);
            }
        });
        storyFragment.setListener(listener);
        storyFragment.setConfig(storyConfig);
        return storyFragment;
    }

    @Override
    public int getItemCount() {
        // One page per slide, so pager positions match slide indexes.
        return slides.size();
    }
}
