/*
 * Shows prebuilt page views in a horizontally paged ViewPager2, with optional indicator dots,
 * peeking neighbour cards, timed auto-scroll and a height fitted to the tallest page. The
 * constructor sends the views through wrapWithClones into a PageAdapter. In circular mode the
 * adapter holds pageCount + 2 items, so adapter positions run one ahead of page indices and
 * computeRealPosition maps them back. A page-change callback tracks the last seen position,
 * recolours dots via applyIndicatorStates and styleIndicator, and restarts the auto-scroll timer
 * kept in handler and autoScrollTask. The indicators array exists only once addIndicators has run,
 * and the dot methods index into it.
 */
package ui.carousel;

import app.engagement.CarouselConfig;
import app.engagement.SlideNode;
import app.engagement.Step;
import app.plotline.view.DebugLog;
import app.plotline.view.StyleResolver;
import app.trigger2.AppResources;
import app.trigger2.FlowManager;
import app.video.AdViewBinder;
import app.video.ContainerLayout;
import app.video.ViewUtils;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

public class CarouselView extends RelativeLayout {
    public final ViewPager2    viewPager;
    /**
     * Pending scrollToNext task, kept so scheduleAutoScroll can cancel the previous one before
     * posting a new one.
     */
    public       Runnable      autoScrollTask;
    /**
     * Created on first use in scheduleAutoScroll and stays null while auto-scroll is off, which is
     * why every use checks it first.
     */
    public       Handler       handler        = null;
    /**
     * Id given to the pager so addIndicators can place the dot row with BELOW or ALIGN_BOTTOM
     * rules.
     */
    public final int           viewId         = 1001;
    /**
     * Number of real pages; clone pages added for circular scroll are not counted.
     */
    public       int           pageCount      = 0;
    /**
     * One dot per real page, indexed by page index rather than adapter position.
     */
    public       ImageView[]   indicators;
    public final SlideNode     data;
    public final CarouselConfig settings;
    public final Step          callback;
    /**
     * Set only when interceptTouch is on; it then hosts both the pager and the dot row.
     */
    public       ContainerLayout indicatorContainer;
    /**
     * Set when onPageScrolled handles a page change and cleared by applyIndicatorStates, so each
     * change is handled once rather than on every scroll frame.
     */
    public       Boolean       dragging       = false;
    public final FlowManager.ActionListener imageLoader;
    public final boolean useCache;
    public final boolean        showHint;

    public CarouselView(Context context, SlideNode data, ArrayList<View> views, Step callback, FlowManager.ActionListener imageLoader, boolean useCache, boolean showHint) {
        super(context);
        this.data = data;
        settings = data.carouselConfig;
        // Counts the data's child nodes rather than the views, so pageCount stays the real page
        // count after clones are added below.
        pageCount = data.children.size();
        this.callback = callback;
        this.imageLoader = imageLoader;
        this.useCache = useCache;
        this.showHint = showHint;

        setGravity(Gravity.CENTER);

        if (settings.interceptTouch) {
            indicatorContainer = new ContainerLayout(context);
        }

        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager.setId(viewId); // the indicators are laid out relative to this id


        // In circular mode this adds two pages, so the adapter size becomes pageCount + 2.
        ArrayList<View> viewsToUse = wrapWithClones(views);
        PageAdapter pageAdapter = new PageAdapter(viewsToUse);
        viewPager.setAdapter(pageAdapter);


        // The pager starts as WRAP_CONTENT; measureAfterLayout later gives it an explicit height
        // from the tallest page.
        if (data.carouselConfig.wrapCarouselHeight) {
            measureAfterLayout(viewsToUse);
        }

        if (settings.showAdjacentCards) {
            // VERY IMPORTANT - clip to padding false and clip children false and offset = 1 need to enable neighboring pages
            viewPager.setClipToPadding(false);
            viewPager.setClipChildren(false);
            // very important - enable preload of next and prev items, otherwise empty space on scroll
            viewPager.setOffscreenPageLimit(1);


            try {
                // The pager width is only known after layout, so the padding is computed in a
                // one-shot listener that unregisters itself on its first call. Example: a width of
                // 1000 px and cardWidth 0.8 give 800 px pages and 100 px of padding on each side.
                viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // set padding manually, the more you set the padding the more you see of prev & next page
                        int totalWidth = viewPager.getWidth();
                        int pageWidth = (int) (totalWidth * settings.cardWidth);
                        int sidePadding = (totalWidth - pageWidth) / 2;

                        // setting padding on list, this will add space to left and right and it still scrolls till the end until padding
                        viewPager.setPadding(sidePadding, 0, sidePadding, 0);
                    }
                });
            } catch (Exception e) {
                DebugLog.logException(e);
            }


            // margin = extra space between two pages
            viewPager.setPageTransformer(new MarginPageTransformer((int) ViewUtils.dpToPx(settings.cardPadding)));
        }

        // Jumps without animation; with circular scroll and selectedIndex 0 the pager starts at
        // adapter position 1, the first real page.
        viewPager.setCurrentItem(
                settings.circularScroll ? settings.selectedIndex + 1 : settings.selectedIndex, // skip the leading clone if circular scroll
                false);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Starts equal to the initial item, so scroll callbacks at the starting page do not
            // count as a page change.
            int position = settings.circularScroll ? settings.selectedIndex + 1 : settings.selectedIndex;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                try {
                    // Only circular mode needs this, and it waits for idle so the silent jump
                    // happens after the scroll onto a clone has finished.
                    if (!settings.circularScroll || state != ViewPager2.SCROLL_STATE_IDLE) {
                        return;
                    }
                    int currentPos = viewPager.getCurrentItem();
                    // Example with pageCount 3: adapter positions run from 0 to 4. Settling on 4,
                    // the copy of page 0, jumps to position 1. Settling on 0, the copy of page 2,
                    // jumps to position 3.
                    if (currentPos == pageCount + 1) {
                        // last item is a clone of the first
                        viewPager.setCurrentItem(1, false);
                        position = 1;
                        if (settings.showIndicators) {
                            // Page 0 becomes active and the last page's dot is cleared.
                            applyIndicatorStates(0, pageCount - 1, context);
                        }
                    } else if (currentPos == 0) {
                        // first item is a clone of the last
                        int index = pageCount;
                        viewPager.setCurrentItem(index, false);
                        position = index;
                        if (settings.showIndicators) {
                            // Re-lights the last real page's dot and clears dot 0.
                            applyIndicatorStates(index - 1, 0, context);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset,
                                       int positionOffsetPixels) {
                // Reacts once per change of page: pos differs from the recorded position and no
                // change is being handled yet.
                if (pos != position && !dragging) {
                    if (handler != null) // avoid auto scroll to interfere
                    {
                        handler.removeCallbacksAndMessages(null);
                    }
                    dragging = true;
                    if (settings.showIndicators) {
                        // Both positions are turned into page indices, so the dots match real
                        // pages even while the pager sits on a clone.
                        int newPos = settings.circularScroll ? computeRealPosition(pos) : pos;
                        int oldPos = settings.circularScroll ? computeRealPosition(position) : position;
                        applyIndicatorStates(newPos, oldPos, context);
                    }
                    position = pos;
                    // Restarts the delay, so auto-scroll waits a full interval after each page
                    // change.
                    scheduleAutoScroll();
                }
            }

            @Override
            public void onPageSelected(int pos) {
                super.onPageSelected(pos);

                    // Restarts the auto-scroll delay from each newly selected page;
                    // scheduleAutoScroll does nothing unless auto-scroll is on.
                    scheduleAutoScroll();
            }
        });

        // With interceptTouch the pager sits inside the ContainerLayout, and addIndicators later
        // adds the dot row there too.
        if (indicatorContainer != null) {
            indicatorContainer.addView(viewPager);
            addView(indicatorContainer);
        } else {
            addView(viewPager);
        }

        if (settings.showIndicators) {
            addIndicators(context);
        }

        // Starts the first timer; onAttachedToWindow schedules again, and scheduleAutoScroll
        // cancels the earlier task so only one is pending.
        if (settings.autoScroll) {
            scheduleAutoScroll();
        }
    }


    /**
     * If circular scroll then disregards 2 pages that are clones.
     */
    public final int computeRealPosition(int viewPagerPos) {
        // Example with pageCount 3: adapter position 0 maps to page 2, position 4 maps to page 0,
        // and position 2 maps to page 1.
        if (!settings.circularScroll) {
            return viewPagerPos;
        } else if (viewPagerPos == 0) {
            // first element
            return pageCount - 1;
        } else if (viewPagerPos == pageCount + 1) {
            // last element
            return 0;
        } else {
            return viewPagerPos - 1;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reschedules auto-scroll on reattachment, because onDetachedFromWindow cancels every
        // pending task.
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing all callbacks and messages on this handler stops auto-scroll while the view is
        // detached.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    public final void scheduleAutoScroll() {
        try {
            // A delay of zero or less turns auto-scroll off even when autoScroll is set.
            if (!settings.autoScroll || settings.autoScrollDelay <= 0) {
                return;
            }
            if (handler == null) {
                // The no-argument Handler binds to the calling thread's Looper, so the first call
                // must come from a thread that has one, normally the UI thread.
                handler = new Handler();
            }
            if (autoScrollTask != null) {
                // Cancels the previous task, so repeated calls leave at most one pending scroll
                // from this method.
                handler.removeCallbacks(autoScrollTask);
            }
            Runnable updateResults = autoScrollTask = () -> scrollToNext();
            handler.postDelayed(updateResults, settings.autoScrollDelay);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public final void applyIndicatorStates(int activePos, int inactivePos, Context context) {
        if (context == null) {
            return;
        }
        // Returns without touching any dot when the active index is past the last page.
        if (activePos >= pageCount) {
            return;
        }
        styleIndicator(activePos, settings.activeSize, context, settings.activeColor);
        styleIndicator(inactivePos, settings.inactiveSize, context, settings.inactiveColor);
        // Clearing the flag lets onPageScrolled handle the next page change.
        dragging = false;
    }

    public final void styleIndicator(int pos, int size, Context context, String color) {
        // A valid colour string gives a tinted dot; otherwise the untinted drawable from the
        // current theme is used.
        if (StyleResolver.isValidColor(color)) {
            int targetColor = Color.parseColor(color);
            indicators[pos].setImageDrawable(StyleResolver.tintedDrawable(context,
                    AppResources.DrawableRes.indicatorDot,
                    targetColor));
        } else {
            indicators[pos].setImageDrawable(
                    ResourcesCompat
                            .getDrawable(context.getResources(),
                                    AppResources.DrawableRes.indicatorDot,
                                    context.getTheme()));
        }
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) indicators[pos].getLayoutParams();
        lps.height = (int) ViewUtils.dpToPx(size);
        lps.width = (int) ViewUtils.dpToPx(size);
        int margin = (int) ViewUtils.dpToPx(settings.indicatorSpacing);
        // The first dot gets no leading margin, so spacing appears only between dots and the row
        // stays centred.
        if (pos == 0) {
            lps.setMargins(0, 0, 0, 0);
        } else {
            lps.setMargins(margin, 0, 0, 0);
        }
        // Reassign the layout params so the new size and margin apply.
        indicators[pos].setLayoutParams(lps);
    }

    /**
     * Add dots to represent the progression of the pages.
     */
    public final void addIndicators(Context context) {
        // With no pages, or with a selectedIndex past the last page, no dots are built and
        // indicators stays null.
        if (pageCount == 0 || context == null) {
            return;
        }
        if (settings.selectedIndex >= pageCount) {
            return;
        }
        // This local row shadows the field of the same name; the field, when it is set, receives
        // this row at the end.
        LinearLayout indicatorContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams lps = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lps.addRule(CENTER_HORIZONTAL);

        // There are three placements: over the pager's bottom edge, below the pager when
        // data.height is not -1, or otherwise at the bottom of this layout.
        if (settings.overlayIndicators) {
            lps.addRule(ALIGN_BOTTOM, viewId);
        } else if (data.height != -1) {
            lps.addRule(BELOW, viewId);
            // The height is only known after layout; a carousel as tall as the window keeps the
            // row at its bottom.
            post(() -> {
                if (getHeight() >= ViewUtils.getWindowHeight(context, 0)) {
                    lps.removeRule(BELOW);
                    lps.addRule(ALIGN_PARENT_BOTTOM);
                    indicatorContainer.setLayoutParams(lps);
                }
            });
        } else {
            lps.addRule(ALIGN_PARENT_BOTTOM);
        }

        indicatorContainer.setLayoutParams(lps);

        indicatorContainer.setPadding(0,
                (int) ViewUtils.dpToPx(settings.indicatorTopMargin), // left, top, right, and bottom.
                0,
                (int) ViewUtils.dpToPx(settings.indicatorBottomMargin));
        indicatorContainer.setGravity(Gravity.CENTER);

        // Sized by the real pages; clone pages get no dot.
        indicators = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            indicators[i] = new ImageView(context);
            indicators[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Draw default selected dot, all the others are initially unselected.
            if (i == settings.selectedIndex) {
                styleIndicator(i, settings.activeSize, context, settings.activeColor);
            } else {
                styleIndicator(i, settings.inactiveSize, context, settings.inactiveColor);
            }

            // Tapping a dot scrolls to its page.
            int position = i;
            indicators[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot index is a page index, so in circular mode it is shifted by one to
                    // skip the leading clone; for example, dot 0 scrolls to adapter position 1.
                    int pos = settings.circularScroll ? position + 1 : position;
                    viewPager.setCurrentItem(pos, true);
                }
            });

            indicatorContainer.addView(indicators[i]);
        }
        // When the ContainerLayout exists, the row is added inside it next to the pager.
        if (this.indicatorContainer != null) {
            this.indicatorContainer.addView(indicatorContainer);
        } else {
            addView(indicatorContainer);
        }
    }

    public final void measureAfterLayout(ArrayList<View> views) {
        if (views == null || views.isEmpty()) {
            return;
        }
        try {
            // Posted so that measuring runs after layout, because measurePages sizes each page to
            // viewPager.getWidth(), which is 0 before layout.
            viewPager.post(() -> measurePages(views));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public final void scrollToNext() {
        int pos = viewPager.getCurrentItem();
        if (settings.circularScroll) {
            // Stepping past the last real page lands on the trailing clone, and the idle callback
            // then jumps back to position 1.
            pos++;
        } else {
            // Without clones the position wraps by modulo: with pageCount 3, position 2 goes to 0.
            pos = ++pos % pageCount;
        }
        viewPager.setCurrentItem(pos, true);
    }

    public final void measurePages(ArrayList<View> views) {
        int maxH = 0;
        for (final View v : views) {
            // Each page is measured at the pager's exact width with unlimited height, which yields
            // its natural height.
            v.measure(
                    MeasureSpec.makeMeasureSpec(
                            viewPager.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example: pages of 200, 350 and 300 px make the pager 350 px tall.
            maxH = Math.max(maxH, v.getMeasuredHeight());
        }
        // Apply height to viewpager
        if (maxH > 0) {
            // Reached only for a positive height; a maximum of 0 leaves the pager's height
            // unchanged.
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            lp.height = maxH;
            viewPager.setLayoutParams(lp);
            viewPager.requestLayout();
        }
    }

    public final ArrayList<View> wrapWithClones(ArrayList<View> views) {
        // Without circular scroll the caller's list is returned as it is.
        if (!settings.circularScroll) {
            return views;
        }
        // Return list of views including cloned pages.
        ArrayList<View> clonedViews = new ArrayList<>();

        // a clone of the last page, then the pages, then a clone of the first page
        SlideNode first = data.children.get(0);
        // Requires at least one child node, since get(0) throws on an empty list.
        SlideNode last = data.children.get(data.children.size() - 1);
        // New views are built for the clones instead of reusing the originals, because a View can
        // have only one parent and the originals are shown as pages too.
        View lastView =
                AdViewBinder.createView(getContext(), last, callback, imageLoader, useCache, showHint);
        View firstView =
                AdViewBinder.createView(getContext(), first, callback, imageLoader, useCache, showHint);

        // The order is copy of last, then the pages, then copy of first, so adapter position i + 1
        // shows page i.
        clonedViews.add(lastView);
        clonedViews.addAll(views);
        clonedViews.add(firstView);

        return clonedViews;
    }
}
