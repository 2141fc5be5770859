/*
 * Full-screen dialog that plays a list of stories, each a run of slides shown one per page in a
 * ViewPager2 with swiping turned off, so every page change comes from the controller methods that
 * the slide fragments call back. refresh rebuilds the header, the pager and the call-to-action
 * view for the story at storyIndex. advance and showPrevious step within a story and fall through
 * to goNext and goPrevious at its ends, which dismiss the dialog past the first or last story.
 * Timing is shared state: onSlideViewed starts an ObjectAnimator filling the current bar, while a
 * ticker posted on handler polls that bar every 100 ms and calls advance once it reads 100. The
 * SDK is disabled from construction until dismiss.
 */
package app.story;

import app.plotline.view.DebugLog;
import app.plotline.view.StyleResolver;
import app.ui.ViewAnimations;

import app.engagement.Slide;
import app.engagement.SlideButton;
import app.engagement.SlideNode;
import app.engagement.Step;
import app.engagement.Story;
import app.engagement.StoryWidgetConfig;

import app.engagement2.StoryViewedEvent;

import app.screenshot.EventBus;

import app.trigger2.AppResources;
import app.trigger2.CampaignTrigger;
import app.trigger2.FlowManager;
import app.trigger2.PlotlinePush;
import app.trigger2.PlotlineSdk;

import app.video.AdViewBinder;
import app.video.ViewUtils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.material.textview.MaterialTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import annotation.NonNull;

import org.json.JSONObject;

import plotline.api.PlotlineApi;

public class StoryDialog extends Dialog implements StoryController {
    /**
     * Called from dismiss so the caller can react. It may be null, and dismiss checks for that.
     */
    public final StoryManager.DismissCallback callback;
    public List<Story> stories;
    public int storyIndex;
    public ViewPager2 pager;
    public ObjectAnimator progressAnimator;
    public StoryWidgetConfig storyConfig;
    public ImageView closeButton;
    public ImageView avatar;
    public MaterialTextView titleView;
    public LinearLayout progressContainer;
    /**
     * Keyed by storyId. setupPager treats the stored value as a slide index and opens the slide
     * after it. The constructor replaces this empty map with the caller's map.
     */
    public Map<String, Integer> slideIndexes = new HashMap<>();
    public FrameLayout adContainer;
    public View ctaView;
    /**
     * The ticker currently posted, or null. cancelTimer removes exactly this instance from handler
     * and then clears it.
     */
    public Runnable progressTicker;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * dialog; the ticker and the advance calls it makes run there.
     */
    public Handler handler = new Handler();
    /**
     * Slide ids whose media has reported ready at least once. Only the keys matter, since every
     * value stored is true; buildProgressBars uses them to restart a revisited slide's bar at
     * once.
     */
    public HashMap<String, Boolean> viewedStories = new HashMap<>();
    /**
     * Kept so setupPager can unregister the previous story's callback before it adds a new one,
     * leaving one callback registered across refreshes.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public StoryDialog(@NonNull Context context, List<Story> storyList, int index, StoryWidgetConfig storyConfig, Map<String, Integer> slideIndexes, StoryManager.DismissCallback callback) {
        super(context, AppResources.StyleRes.storyDialogTheme);
        this.stories = storyList;
        this.storyIndex = index;
        this.storyConfig = storyConfig;
        this.slideIndexes = slideIndexes;
        this.callback = callback;
        // Stays disabled for as long as the dialog exists; dismiss turns it back on.
        PlotlineSdk.setSdkDisabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutNotifRes.storyDialog);
        adContainer = findViewById(AppResources.IdRes.storyCtaContainer);
        pager = findViewById(AppResources.IdRes.storyPager);
        pager.setPageTransformer(pageTransformer);
        // With user input off, pages change only through setCurrentItem in advance, showPrevious
        // and setupPager.
        pager.setUserInputEnabled(false);
        avatar = findViewById(AppResources.IdRes.storyAvatar);
        titleView = findViewById(AppResources.IdRes.storyTitle);
        closeButton = findViewById(AppResources.IdRes.storyClose);
        progressContainer = findViewById(AppResources.IdRes.storyProgressContainer);

        // A failing refresh is logged, so the window is still sized, animated in and given its
        // close handler.
        try {
            refresh();
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.storyEnter);
        getWindow().getDecorView().startAnimation(fadeInAnim);

        closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * An empty transformer that leaves every page's properties as they are during a page change.
     */
    public final ViewPager2.PageTransformer pageTransformer = (page, position) -> {
    };

    public final void onCloseClick(View view) {
        dismiss();
    }


    @Override
    public void dismiss() {
        // super.dismiss runs first. Any exception from it or from the cleanup after it is logged
        // instead of thrown.
        try {
            super.dismiss();
            if (progressAnimator != null) {
                progressAnimator.pause();
            }
            if (callback != null) callback.onDismiss();
            PlotlineSdk.setSdkDisabled(false);

            // Removes the ticker so it cannot call advance after the dialog is gone.
            cancelTimer();

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Order matters: addCtaView reads pager.getCurrentItem, which is only correct once setupPager
     * has set the adapter and picked the starting slide.
     */
    public final void refresh() {
        loadImages();
        setupPager();
        addCtaView();
    }

    @Override
    public void goPrevious() {
        // At storyIndex 0 going back closes the dialog rather than wrapping to the last story.
        if (storyIndex > 0) {
            storyIndex--;
            refresh();
        } else {
            dismiss();
        }
    }

    @Override
    public void goNext() {
        if (storyIndex < stories.size() - 1) {
            storyIndex++;
            refresh();
        } else {
            dismiss();
        }
    }

    /**
     * Moves to the next slide without smooth scrolling, then records the view, rebuilds the bars
     * (which also restarts the ticker) and rebinds the CTA. On the last slide, or with no adapter,
     * it moves to the next story instead.
     */
    @Override
    public void advance() {
        int currentItem = pager.getCurrentItem();
        if (pager.getAdapter() != null) {
            if (currentItem < pager.getAdapter().getItemCount() - 1) {
                pager.setCurrentItem(currentItem + 1, false);
                trackShown();
                buildProgressBars();
                addCtaView();
            } else {
                goNext();
            }
        } else {
            goNext();
        }
    }

    @Override
    public void showPrevious() {
        int currentItem = pager.getCurrentItem();
        if (currentItem > 0) {
            pager.setCurrentItem(currentItem - 1, false);
            trackShown();
            buildProgressBars();
            addCtaView();
        } else {
            goPrevious();
        }
    }

    /**
     * Fills the bar linearly from 0 to 100 over slide.duration milliseconds. For example, 5000 ms
     * raises it one step every 50 ms, and the ticker sees 100 within about 100 ms after the end.
     * The new animator replaces progressAnimator, so pause and resume act on this slide's bar.
     */
    public final void startProgress(ProgressBar progressBar, Slide slide) {
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        progressAnimator.setDuration(slide.duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    @Override
    public void pause() {
        // Only alpha changes, fading to 0 over 300 ms; the views keep their place in the layout.
        fadeOut(titleView);
        fadeOut(avatar);
        fadeOut(progressContainer);
        fadeOut(closeButton);
        fadeOut(ctaView);


        // Cancelling the timer as well stops a bar that is already full from advancing while the
        // story is held.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.pause();
        }

        cancelTimer();
    }

    @Override
    public void resume() {
        fadeIn(titleView);
        fadeIn(avatar);
        fadeIn(progressContainer);
        fadeIn(closeButton);
        fadeIn(ctaView);

        // Only a paused animator is resumed. startTimer then posts a new ticker at once.
        if (progressAnimator != null && progressAnimator.isPaused()) {
            progressAnimator.resume();
        }

        startTimer();
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void onSlideViewed() {
        // Records the slide so a later buildProgressBars for it restarts its bar. The bar for the
        // current item must already exist, which buildProgressBars ensures.
        viewedStories.put(currentSlide().slideId, true);
        startProgress(currentProgressBar(), currentSlide());
    }

    /**
     * Depth-first search of the slide layout tree, in preorder. A BUTTON node returns its button
     * field directly; a null result lets the parent keep searching later children, and the method
     * returns null when nothing is found.
     */
    public SlideButton findButton(SlideNode node) {
        if (node.type.equals("BUTTON")) return node.button;

        for (SlideNode child : node.children) {
            SlideButton button = findButton(child);
            if (button != null) return button;
        }
        return null;
    }

    /**
     * Binds the story title with the configured style, loads the close icon from the config URL
     * and the story thumbnail as a circle. Glide gets the application context, so its requests are
     * not tied to this dialog's lifecycle. Any failure is logged.
     */
    public void loadImages() {
        try {
            Story story = stories.get(storyIndex);
            AdViewBinder.bindLayout(titleView.getContext(), new SlideNode(), storyConfig.slideTitleStyle, titleView, story.storyTitle, true);

            String avatarUrl = story.thumbnailImage;

            Glide.with(closeButton.getContext().getApplicationContext())
                    .load(storyConfig.closeButtonUrl)
                    .into(closeButton);

            Glide.with(avatar.getContext().getApplicationContext())
                    .load(avatarUrl)
                    .transform(new CircleCrop())
                    .into(avatar);

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public final void setupPager() {

        Story story = currentStory();

        int initialSlideIndex = -1;

        // With no stored entry the index stays -1, which the next step turns into slide 0.
        if (slideIndexes.containsKey(story.storyId)) {
            initialSlideIndex = slideIndexes.get(story.storyId);
        }

        // Example with 4 slides: stored 1 opens slide 2, stored 3 (the last) wraps back to slide
        // 0, and no entry (-1) opens slide 0.
        if (story.slides.size() - 1 > initialSlideIndex) {
            initialSlideIndex = initialSlideIndex + 1;
        } else {
            initialSlideIndex = 0;
        }

        // The dialog's context must resolve to a FragmentActivity for this cast to succeed.
        final StoryPagerAdapter adapter = new StoryPagerAdapter((FragmentActivity) CampaignTrigger.findActivity(getContext()), stories.get(storyIndex).slides, storyConfig, this, story);
        pager.setAdapter(adapter);

        if (pageChangeCallback != null) {
            pager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Asks the adapter to rebind the newly selected position.
                adapter.notifyItemChanged(position);
            }
        };
        pager.registerOnPageChangeCallback(pageChangeCallback);
        // buildProgressBars and trackShown below read the item that is set here.
        pager.setCurrentItem(initialSlideIndex);

        buildProgressBars();

        trackShown();
    }

    /**
     * Null views are skipped, such as ctaView before any CTA has been bound; fadeIn follows the
     * same rule.
     */
    public final void fadeOut(View view) {
        if (view == null) return;
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.start();
    }

    public final void fadeIn(View view) {
        if (view == null) return;
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.start();
    }

    /**
     * Posts at once; the ticker then reposts itself every 100 ms until it advances or is
     * cancelled.
     */
    public final void startTimer() {
        progressTicker = new ProgressTicker();
        handler.post(progressTicker);
    }

    public final void cancelTimer() {
        if (progressTicker != null) {
            handler.removeCallbacks(progressTicker);
            progressTicker = null;
        }
    }

    // Polls the current bar and moves on once it is full
    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            ProgressBar progressBar = currentProgressBar();
            // A missing bar keeps the ticker polling. After calling advance it does not repost,
            // because advance rebuilds the bars or refreshes the story, and that starts a fresh
            // ticker.
            if (progressBar != null && progressBar.getProgress() >= 100) {
                advance();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    }

    public final ProgressBar currentProgressBar() {
        int currentItem = pager.getCurrentItem();

        // Bars are added in slide order, so the child index equals the pager item. Returns null if
        // the container is absent or the index is past the bar count.
        return progressContainer != null && currentItem < progressContainer.getChildCount() ? (ProgressBar) progressContainer.getChildAt(currentItem) : null;
    }

    public final Slide currentSlide() {
        // Throws if the pager item is outside the current story's slide list.
        return currentStory().slides.get(pager.getCurrentItem());
    }

    public final Story currentStory() {
        return stories.get(storyIndex);
    }


    /**
     * Stops the old ticker first so it cannot read bars that are being removed.
     */
    public final void buildProgressBars() {
        progressContainer.removeAllViews();
        cancelTimer();

        Story story = stories.get(storyIndex);
        int slideCount = story.slides.size();
        double barWidth = calculateBarWidth(slideCount);
        double spaceWidth = ViewUtils.dpToPx(3);

        // Create progress bars for each slide
        for (int i = 0; i < slideCount; i++) {
            // A horizontal ProgressBar keeps the default maximum of 100, which the ticker and
            // startProgress rely on.
            ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

            int progressColor = Color.parseColor("#ffffff");
            int backgroundColor = Color.parseColor("#898989");

            StyleResolver.setProgressColor(progressBar, progressColor);
            StyleResolver.setProgressTrackColor(progressBar, backgroundColor);

            // Every bar but the last gets a gap on its right
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) barWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i < slideCount - 1) {
                layoutParams.setMargins(0, 0, (int) spaceWidth, 0);
            }

            progressBar.setLayoutParams(layoutParams);

            progressContainer.addView(progressBar);

            // Example: on slide 2 of 4, bars 0 and 1 show full and bars 2 and 3 show empty.
            if (i < pager.getCurrentItem()) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress(0);
            }
        }

        // The ticker runs again, but the current bar stays at 0 until onSlideViewed animates it.
        startTimer();

        // A slide whose media already reported ready gets its bar animated now, without waiting
        // for another callback.
        if (viewedStories.containsKey(currentSlide().slideId)) {
            onSlideViewed();
        }
    }

    /**
     * Example: a root width of 1080 px, 4 slides and dpToPx(3) returning 9 give (1080 - 27) / 4 =
     * 263.25. The caller truncates that to 263, so the bars and gaps together fill 1079 px.
     */
    public final double calculateBarWidth(int slideCount) {
        double totalSpaceWidth = (double) ViewUtils.dpToPx(3) * (slideCount - 1);
        return (ViewUtils.getRootViewWidth(getContext(), 0) - totalSpaceWidth) / slideCount;
    }

    /**
     * The final flag is true only on the last slide: with 5 slides and item 4, 5 == 4 + 1. Also
     * posts a StoryViewedEvent carrying the story id and slide position.
     */
    public final void trackShown() {
        Story story = currentStory();
        PlotlineApi.trackStoryEvent(story.storyId, currentSlide().slideId, "show", "", story.slides.size() == pager.getCurrentItem() + 1);

        EventBus.post(new StoryViewedEvent(story.storyId, pager.getCurrentItem()));
    }

    /**
     * Wraps the current slide's id and layout in a Step so the binder can render it as the CTA.
     * The old view is removed first, so the container holds at most one CTA.
     */
    public final void addCtaView() {
        Story story = stories.get(storyIndex);

        Slide slide = story.slides.get(pager.getCurrentItem());

        Step step = new Step();

        step.stepId = slide.slideId;
        step.layout = slide.layout;

        // Without an activity nothing is rebound, and the previous CTA view stays in place.
        Activity activity = CampaignTrigger.findActivity(getContext());

        if (activity != null) {
            adContainer.removeView(ctaView);

            ctaView = AdViewBinder.bind(activity, step, new FlowManager.ActionListener() {
                @Override
                public void onAction(String actionName, String stepId, String flowId, String targetFlow, String actionType, Boolean isControlGroup, Boolean isLast) {
                    triggerAction();


                }
            });

            if (ctaView != null) {
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER
                );
                ctaView.setLayoutParams(lp);
                adContainer.addView(ctaView);
                ViewAnimations.animateIn(ctaView);
            }
        }
    }

    @Override
    public void triggerAction() {
        // A slide with no button returns here, with no click tracking and no dismiss.
        SlideButton button = findButton(currentSlide().layout);
        if (button == null) return;
        String actionType = button.action;
        String copiedContent = button.data;
        String buttonId = button.id;
        String platform = button.platform;

        Activity activity = CampaignTrigger.findActivity(getContext());
        // After the switch, every path that found a button logs a click with its id and dismisses
        // the dialog, including null or unrecognised action types.
        if (actionType != null) {
            switch (actionType) {
                case "REDIRECT":
                    // Applies only to links marked for ANDROID. An app-registered click listener
                    // takes the URL; otherwise an ACTION_VIEW intent is started from the activity.
                    if (copiedContent != null && platform.equals("ANDROID")) {
                        try {
                            if (PlotlineSdk.getInstance().getClickListener() != null) {
                                PlotlineSdk.getInstance().getClickListener().handleUrl(copiedContent);
                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(copiedContent));
                                if (activity != null)
                                    activity.startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                    break;
                case "COPY_TEXT":
                    if (copiedContent != null) {
                        try {
                            // The action data is a JSON object with copyText and copyToast. Without
                            // copyText nothing is copied. Without copyToast the text is still
                            // copied but no toast appears.
                            JSONObject json = new JSONObject(copiedContent);
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Storykit", json.getString("copyText"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, json.getString("copyToast"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                    break;
                case "REQUEST_PUSH_PERMISSION":
                    // Non-null action data is required, though its content is not read.
                    if (copiedContent != null) {
                        try {
                            PlotlinePush.launchPermissionRequest(CampaignTrigger.findActivity(getContext()));
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                    break;
                case "CALLBACK":
                    // Top-level keys are read with getString into a string map for the data
                    // listener. With no data listener the JSON is still parsed but nothing is
                    // sent; a parse failure is logged.
                    if (copiedContent != null && platform.equals("ANDROID")) {
                        try {
                            JSONObject json = new JSONObject(copiedContent);
                            if (PlotlineSdk.getInstance().getDataListener() != null) {
                                HashMap<String, String> map = new HashMap<>();
                                Iterator<String> iter = json.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = json.getString(key);
                                    map.put(key, value);
                                }
                                PlotlineSdk.getInstance().getDataListener().onEvent(map);
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                    break;
                case "REDIRECT_TO_SETTINGS":
                    if (copiedContent != null) {
                        try {
                            PlotlinePush.openNotificationSettings(CampaignTrigger.findActivity(getContext()));
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached for every action type, even when a branch's condition skipped it or its
        // exception was caught.
        Story story = currentStory();
        PlotlineApi.trackStoryEvent(story.storyId, currentSlide().slideId, "click", buttonId, false);
        dismiss();
    }
}
