/*
 * Shows a step's bound content in a floating, non-focusable dialog window that starts as a small
 * picture-in-picture box and can animate to full screen and back. The constructor takes margins,
 * corner radius and video sizing out of the step layout, binds the content, adds expand, collapse
 * and close icons, and places the window with layoutCollapsed. Touches on the decor view feed a
 * gesture detector and drag the collapsed window. Taps, flings and the icons call toggleSize,
 * which moves and resizes the window through the on...Animated methods and then ends with
 * layoutExpanded or layoutCollapsed. The expanded flag is the state that every layout and touch
 * path reads, and user actions are reported through the listener.
 */
package app.video;

import app.engagement.SlideButton;
import app.engagement.SlideNode;
import app.engagement.Step;
import app.engagement.VideoConfig;
import app.plotline.view.StyleResolver;
import app.trigger2.AppResources;
import app.trigger2.FlowManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import annotation.Keep2;

public class ExpandableDialog extends Dialog implements View.OnTouchListener {
    public FrameLayout container;
    public View content;
    public ImageView expandButton, collapseButton, closeButton;
    /**
     * Size in pixels of the small floating window, not the full-screen one. It stays 300 by 300
     * unless findVideoMedia finds a sized VIDEO node; full screen uses screenWidth and
     * screenHeight instead.
     */
    public float expandedWidth = 300, expandedHeight = 300;
    /**
     * Changed only by toggleSize, right after its animation starts; true means full screen.
     */
    public Boolean expanded = false;
    public int screenHeight, screenWidth;
    /**
     * Pixel margins copied from the layout in the constructor, which layoutCollapsed uses to inset
     * the window from the screen edges.
     */
    public int topMargin, bottomMargin, leftMargin, rightMargin;
    public int iconSize, buttonMarginX, buttonMarginY;
    /**
     * Gap above a full-width video of the found aspect ratio when it is centred vertically on
     * screen. In full screen it moves the collapse and close icons down onto the video.
     */
    public int verticalOffset = 0;
    public float scale = 1;
    public GradientDrawable background;
    /**
     * Kept in dp and converted each time layoutCollapsed applies it to the window background.
     */
    public int cornerRadius;
    public FlowManager.ActionListener listener;
    public Step adData;
    public VideoConfig media = new VideoConfig();
    /**
     * Last raw touch position in pixels, used to turn each move event into a drag delta.
     */
    public int lastTouchX;
    public int lastTouchY;
    public VideoOverlayView stateView;
    /**
     * Cleared when the first child's button has both an id and an action. Taps then fire that
     * action instead of expanding, and the expand and collapse icons are not added.
     */
    public boolean showControls = true;
    public SlideButton clickTarget = null;
    public GestureDetector gestureDetector;

    /**
     * Order matters here. findVideoMedia must run before the icon sizes are read from media and
     * before the window size is set. The layout's margins and corner radius are copied out and
     * zeroed before AdViewBinder binds the content, so the dialog window applies them and the
     * content does not. Because the zeroing changes the passed Step, a second dialog built from
     * the same Step reads zero margins and radius.
     */
    public ExpandableDialog(@Keep2 Activity activity, FlowManager.ActionListener listener, Step data) {
        super(activity, AppResources.StringRes.stringSlotM);
        // Not focusable, so the activity behind keeps input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.listener = listener;
        this.adData = data;
        screenHeight = ViewUtils.getScreenHeight();
        screenWidth = ViewUtils.getScreenWidth();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!data.layout.children.isEmpty()) {
            clickTarget = data.layout.children.get(0).button;
            if (clickTarget.id != null && clickTarget.action != null) {
                // the button has a click action, so the expand controls are hidden
                showControls = false;
            }
        }
        cornerRadius = data.layout.backgroundStyle.cornerRadius;
        data.layout.backgroundStyle.cornerRadius = 0;
        topMargin = (int) ViewUtils.dpToPx(data.layout.margins[0]);
        rightMargin = (int) ViewUtils.dpToPx(data.layout.margins[1]);
        bottomMargin = (int) ViewUtils.dpToPx(data.layout.margins[2]);
        leftMargin = (int) ViewUtils.dpToPx(data.layout.margins[3]);
        data.layout.margins[0] = 0;
        data.layout.margins[1] = 0;
        data.layout.margins[2] = 0;
        data.layout.margins[3] = 0;
        // Cancelling reports to the listener with dismiss false and end true.
        setOnCancelListener(di -> {
            if (listener != null)
                listener.onAction(data.stepId, null, null, null, null, false, true);
        });
        findVideoMedia(data.layout);
        container = new FrameLayout(activity);
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        window.setLayout((int) expandedWidth, (int) expandedHeight);
        background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        // buttonMarginX holds a pixel icon size, taken from maxPipIconSize, for the collapse icon
        // and the full-screen close icon. buttonMarginY is the icon margin.
        iconSize = (int) ViewUtils.dpToPx(media.minPipIconSize);
        buttonMarginX = (int) ViewUtils.dpToPx(media.maxPipIconSize);
        buttonMarginY = (int) ViewUtils.dpToPx(media.pipIconMargin);
        expandButton = ViewUtils.createImageView(activity, media.expandUrl, iconSize, Gravity.TOP | Gravity.RIGHT, buttonMarginY, buttonMarginY, 0, 0);
        collapseButton = ViewUtils.createImageView(activity, media.minimizeUrl, buttonMarginX, Gravity.TOP | Gravity.RIGHT, buttonMarginY + verticalOffset, buttonMarginY, 0, 0);
        closeButton = ViewUtils.createImageView(activity, media.closeButtonUrl, iconSize, Gravity.TOP | Gravity.LEFT, buttonMarginY, 0, 0, buttonMarginY);
        content = AdViewBinder.bind(activity, data, listener);
        stateView = AdViewBinder.bindView(content);
        // With no bound content the constructor stops here, and no content view, window animation
        // or gesture detector is set up.
        if (content == null) {
            return;
        }
        container.addView(content);

        if (expandButton != null && showControls) {
            container.addView(expandButton);
            expandButton.setOnClickListener(this::onExpandClick);
        }
        if (collapseButton != null && showControls) {
            container.addView(collapseButton);
            collapseButton.setOnClickListener(this::onCollapseClick);
        }

        // The close icon is added whatever showControls is, and it reports dismiss true and end
        // true.
        if (closeButton != null) {
            container.addView(closeButton);
            closeButton.setOnClickListener(v -> {
                listener.onAction(data.stepId, null, null, null, null, true, true);
            });
        }
        window.setElevation(10);
        setContentView(container);
        layoutCollapsed();
        // The enter and exit animations follow the horizontal alignment: START picks one style,
        // and any other value picks the other.
        if (data.layout.horizontalAlignment.equals("START")) {
            window.getAttributes().windowAnimations = AppResources.StringRes.stringSlotD;
        } else {
            window.getAttributes().windowAnimations = AppResources.StringRes.stringSlotE;
        }
        // A fling only collapses; on the collapsed window it gets just the default handling.
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isExpanded()) {
                    toggleSize();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap on the collapsed window expands it when controls are shown, and
                // otherwise forwards the first child button's action. Taps while expanded do
                // nothing here.
                if (!isExpanded() && canShowControls()) {
                    toggleSize();
                } else if (!isExpanded() && getClickTarget() != null) {
                    // Null flags default to dismiss true and end false.
                    listener.onAction(data.stepId,
                            getClickTarget().id,
                            getClickTarget().action,
                            getClickTarget().data,
                            getClickTarget().platform,
                            getClickTarget().shouldDismiss != null ? getClickTarget().shouldDismiss : true,
                            getClickTarget().shouldEnd != null ? getClickTarget().shouldEnd : false
                    );
                }
                return true;
            }
        });
    }

    /**
     * Depth-first search for any VIDEO node with visible controls, at any depth. create refuses to
     * build a dialog for such layouts.
     */
    public static Boolean containsVideo(SlideNode node) {
        if (node.type.equals("VIDEO") && node.video.controlsVisible)
            return true;
        for (SlideNode child : node.children) {
            if (containsVideo(child))
                return true;
        }
        return false;
    }

    protected Boolean isExpanded() {
        return expanded;
    }


    /**
     * Runs after the final layout at the end of a toggle animation, so both views redraw and
     * remeasure at their new size.
     */
    public final void refreshViews() {
        content.invalidate();
        container.invalidate();
        content.requestLayout();
        container.requestLayout();
    }

    // Returns null when the layout holds a video with visible controls
    public static ExpandableDialog create(Activity activity, FlowManager.ActionListener listener, Step data) {
        if (containsVideo(data.layout))
            return null;
        return new ExpandableDialog(activity, listener, data);
    }

    private boolean canShowControls() {
        return showControls;
    }

    public void setWindowY(int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = y;
        getWindow().setAttributes(params);
    }

    /**
     * Update callback for the y animator in toggleSize. onXAnimated, onWidthAnimated and
     * onHeightAnimated do the same for their own values.
     */
    public final void onYAnimated(ValueAnimator animation) {
        int y = (int) animation.getAnimatedValue();
        setWindowY(y);
    }

    /**
     * Full-screen state: the window covers the screen at offset 0,0 with square corners. The
     * background is black unless the layout color is valid and not zero, in which case that color
     * is used.
     */
    public final void layoutExpanded() {
        getWindow().setLayout(screenWidth, screenHeight);
        // Center the dialog on the screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.NO_GRAVITY;
        getWindow().setAttributes(params);
        background.setCornerRadius(0);
        background.setColor(Color.BLACK);
        if (StyleResolver.isValidColor(adData.layout.backgroundStyle.color) && StyleResolver.getColorValue(adData.layout.backgroundStyle.color) != 0) {
            background.setColor(Color.parseColor(adData.layout.backgroundStyle.color));
        }
        getWindow().setBackgroundDrawable(background);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        // Only the collapse icon shows here. The close icon is resized to buttonMarginX and
        // shifted down by verticalOffset to line up with it.
        if (expandButton != null && showControls) {
            expandButton.setVisibility(View.GONE);
        }
        if (collapseButton != null && showControls) {
            collapseButton.setVisibility(View.VISIBLE);
        }
        if (closeButton != null) {
            ViewUtils.setSizeAndMargins(closeButton, buttonMarginX, buttonMarginY + verticalOffset, 0, 0, buttonMarginY);
        }
        content.setLayoutParams(layoutParams);
        // Called after toggleSize has flipped expanded, so the overlay gets the new state.
        if (stateView != null) {
            stateView.setState(isExpanded());
        }
    }

    /**
     * Keeps the content the same size as the window on each animation frame. The width comes from
     * the window params, which the width animator may already have updated in the same frame.
     */
    public void setHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = height;
        getWindow().setAttributes(params);

        // Resize the content view as well
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = params.width;
        layoutParams.height = height;
        content.setLayoutParams(layoutParams);
    }


    public final void onWidthAnimated(ValueAnimator animation) {
        int width = (int) animation.getAnimatedValue();
        setWidth(width);
    }

    public final void onExpandClick(View v) {
        toggleSize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports the same dismiss false, end true as the cancel listener.
        if (listener != null)
            listener.onAction(adData.stepId, null, null, null, null, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every touch on the window goes to onTouch. NOT_TOUCH_MODAL lets touches outside the
        // window reach the activity behind.
        getWindow().getDecorView().setOnTouchListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public boolean onKeyDown(int keyCode, @Keep2 KeyEvent event) {
        /**
         * Currently react only to the volume up button
         */
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume up clicks the overlay's unmute button when there is one. The event still goes
            // to super, so the key keeps its normal effect.
            boolean show = stateView != null && stateView.unmuteButton != null;
            if (show) {
                stateView.unmuteButton.callOnClick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void onCollapseClick(View v) {
        toggleSize();
    }

    /**
     * Returns true for every event, consuming it. The gesture detector sees each event before the
     * drag logic runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pass touch events to the GestureDetector
        gestureDetector.onTouchEvent(event);

        // Handle touch events for dragging the dialog
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While pressed, the collapsed window grows slightly as touch feedback, and its
                // collapsed size is applied again.
                if (!expanded) {
                    scale = 1.05f;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                if (!expanded) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.width = (int) expandedWidth;
                    params.height = (int) expandedHeight;
                    getWindow().setAttributes(params);
                } else {
                    // While expanded, dragging is off and the stored position is cleared.
                    lastTouchX = 0;
                    lastTouchY = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a press at raw (500, 800) and a move to (530, 790) give dx 30 and dy
                // -10. The window moves 30 px right and 10 px up, and the new point becomes the
                // base for the next move.
                if (!expanded) {
                    // Calculate the new position so the dialog can be dragged on the screen.
                    int dx = (int) event.getRawX() - lastTouchX;
                    int dy = (int) event.getRawY() - lastTouchY;

                    // Check if the movement is significant enough to consider it a drag.
                    if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {

                        // Get the current position of the dialog
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.x += dx;
                        params.y += dy;
                        getWindow().setAttributes(params);
                    }
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Restores normal scale once the press ends.
                if (!expanded) {
                    scale = 1;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
                break;
        }
        return true;
    }

    /**
     * Collapsed state, which places the small window by alignment and margins. Example: on a 1080
     * px wide screen, with a 300 px window and a 40 px left margin under START, x = -(780 / 2) +
     * 40 = -350, which puts the left edge 40 px from the screen's left. Any vertical alignment
     * other than BOTTOM goes to the top.
     */
    public final void layoutCollapsed() {
        getWindow().setLayout((int) expandedWidth, (int) expandedHeight);
        background.setCornerRadius(ViewUtils.dpToPx(cornerRadius));
        background.setColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(background);
        // With NO_GRAVITY the x and y offsets are measured from the screen centre, which is what
        // the half-difference arithmetic below relies on.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.NO_GRAVITY;
        if (adData.layout.horizontalAlignment.equals("START")) {
            params.x = (int) -((screenWidth - expandedWidth) / 2f) + leftMargin;
        } else {
            params.x = (int) ((screenWidth - expandedWidth) / 2f) - rightMargin;
        }
        if (adData.layout.verticalAlignment.equals("BOTTOM")) {
            params.y = (int) ((screenHeight - expandedHeight) / 2f) - bottomMargin;
        } else {
            params.y = (int) -((screenHeight - expandedHeight) / 2f) + topMargin;
        }
        getWindow().setAttributes(params);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = (int) expandedWidth;
        layoutParams.height = (int) expandedHeight;
        content.setLayoutParams(layoutParams);
        if (expandButton != null && showControls) {
            expandButton.setVisibility(View.VISIBLE);
        }
        if (collapseButton != null && showControls) {
            collapseButton.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            // The close icon shrinks back to iconSize at the plain margin.
            ViewUtils.setSizeAndMargins(closeButton, iconSize, buttonMarginY, 0, 0, buttonMarginY);
        }
        if (stateView != null) {
            stateView.setState(isExpanded());
        }
    }

    public void setWidth(int width) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);

        // Resize the content view as well
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = params.height;
        content.setLayoutParams(layoutParams);
    }

    /**
     * Searches depth-first for a VIDEO node with nonzero pipOffsetX and pipOffsetY. A match's
     * children are skipped, but the caller's loop goes on through later siblings, so a later match
     * overwrites an earlier one. With no match the 300 px size and the default VideoConfig remain.
     */
    public final void findVideoMedia(SlideNode layout) {
        if (layout == null) {
            return;
        }
        int configuredWidth = (int) ViewUtils.dpToPx(layout.video.pipWidth);
        if (layout.type.equals("VIDEO") && layout.video.pipOffsetY != 0 && layout.video.pipOffsetX != 0) {
            expandedWidth = configuredWidth;
            // This is integer arithmetic. With configuredWidth 600, pipOffsetY 9 and pipOffsetX
            // 16, the height is 5400 / 16 = 337. On a 1080 by 2340 screen, verticalOffset is (2340
            // - 9 * 1080 / 16) / 2 = (2340 - 607) / 2 = 866.
            expandedHeight = configuredWidth * layout.video.pipOffsetY / layout.video.pipOffsetX;

            int expandedHeightPx = layout.video.pipOffsetY * screenWidth / layout.video.pipOffsetX;
            verticalOffset = (screenHeight - expandedHeightPx) / 2;
            media = layout.video;
            return;
        }

        for (SlideNode child : layout.children) {
            findVideoMedia(child);
        }
    }


    public final void onHeightAnimated(ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        setHeight(height);
    }

    public final void onXAnimated(ValueAnimator animation) {
        int x = (int) animation.getAnimatedValue();
        setWindowX(x);
    }

    public void setWindowX(int x) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        getWindow().setAttributes(params);
    }

    /**
     * Starts from the current window params and animates either to full screen at 0,0 or back to
     * the small size at a fixed 40 px inset from the bottom-left. Example, for a 1080 by 2340
     * screen and a 300 by 300 window: the collapse target is x = -390 + 40 = -350 and y = 1020 -
     * 40 = 980. The end callback then snaps the window to the aligned, margin-based position from
     * layoutCollapsed.
     */
    public final void toggleSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int currentWidth = params.width;
        int currentHeight = params.height;
        int currentX = params.x;
        int currentY = params.y;

        int targetWidth = expanded ? (int) expandedWidth : screenWidth;
        int targetHeight = expanded ? (int) expandedHeight : screenHeight;
        int targetX = expanded ? (int) -((screenWidth - expandedWidth) / 2f) + 40 : 0;
        int targetY = expanded ? (int) ((screenHeight - expandedHeight) / 2f) - 40 : 0;

        // The listener hears COLLAPSE or EXPAND before the animation starts, with dismiss and end
        // both false.
        String action = expanded ? "COLLAPSE" : "EXPAND";
        listener.onAction(adData.stepId, action, action, null, "ANDROID", false, false);
        // Each animator's update listener writes its value into the window params and resizes the
        // content to match.
        ValueAnimator widthAnimator = ObjectAnimator.ofInt(this, "dialogWidth", currentWidth, targetWidth);
        widthAnimator.addUpdateListener(this::onWidthAnimated);
        ValueAnimator heightAnimator = ObjectAnimator.ofInt(this, "dialogHeight", currentHeight, targetHeight);
        heightAnimator.addUpdateListener(this::onHeightAnimated);
        ValueAnimator xAnimator = ObjectAnimator.ofInt(this, "dialogX", currentX, targetX);
        xAnimator.addUpdateListener(this::onXAnimated);
        ValueAnimator yAnimator = ObjectAnimator.ofInt(this, "dialogY", currentY, targetY);
        yAnimator.addUpdateListener(this::onYAnimated);
        AnimatorSet animatorSet = new AnimatorSet();
        // All four values animate together over 50 ms.
        animatorSet.setDuration(50);
        animatorSet.playTogether(widthAnimator, heightAnimator, xAnimator, yAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isExpanded()) {
                    layoutExpanded();
                } else {
                    layoutCollapsed();
                }
                refreshViews();
            }
        });
        animatorSet.start();
        // Flipped right after start, so onAnimationEnd sees the target state and picks the
        // matching layout.
        expanded = !expanded;
    }

    public SlideButton getClickTarget() {
        return clickTarget;
    }
}
