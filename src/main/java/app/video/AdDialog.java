/*
 * Shows a two-image floating ad in a non-focusable dialog window that sits against a screen edge,
 * can be dragged, and slides partly or fully off its edge. tryCreate runs isValidAd before the
 * constructor reads the first child's size and margins. The constructor derives the window widths
 * and edge x offsets, then buildLayout builds the views and the gesture detector. Every touch on
 * the main view feeds the gesture detector, where a single tap fires the first child's button
 * action, and also drags the window. On release, snapToEdge animates the window to the half of the
 * screen where the finger was lifted, then animateSlide re-lays the children and slides the
 * content to match the visibility state, which a tap on the second view toggles.
 */
package app.video;

import app.engagement.SlideButton;
import app.engagement.SlideNode;
import app.engagement.Step;
import app.plotline.view.DebugLog;
import app.trigger2.AppResources;
import app.trigger2.FlowManager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class AdDialog extends Dialog  implements View.OnTouchListener  {

    /**
     * True from the start to the end of each translation animation started by animateSlide.
     */
    public Boolean animating = false;
    /**
     * Both hidden states slide the content fully off its edge; toggleVisibility only switches
     * between FULLY_VISIBLE and PARTIALLY_VISIBLE.
     */
    public enum VisibilityState {
        FULLY_VISIBLE,
        PARTIALLY_VISIBLE,
        FULLY_HIDDEN,
        PARTIALLY_VISIBLE_HIDDEN
    }

    private Activity activity;
    private FrameLayout contentLayout;
    /**
     * The step's layout node; child 0 becomes the draggable main view and child 1 the secondary
     * toggle view.
     */
    private SlideNode ad;
    private int screenHeight;
    private int screenWidth;

    /**
     * Raw screen coordinates of the last handled touch point, reset after every move so each drag
     * step applies only the change since the previous event.
     */
    private int touchStartX, touchStartY;
    private GestureDetector gestureDetector;

    VisibilityState visibility =  VisibilityState.FULLY_VISIBLE;
    /**
     * Step margins converted to px; top and bottom feed the window's y position, while start and
     * end are folded into the window widths.
     */
    private int offsetTop;
    private int offsetStart;
    private int offsetBottom;
    private int offsetEnd;

    /**
     * Window width for each alignment: the first child's width plus its left and right margins,
     * plus the step's end margin for START or its start margin for END.
     */
    private int startWidth;
    private int endWidth;
    /**
     * The first child's height in px, used as the fixed window height.
     */
    private int contentHeight;

    // Позиции окна диалога по оси X
    private int startOffsetX;
    private int endOffsetX;

    /**
     * Which edge the ad sits on; set from the alignment in buildContent and again in snapToEdge,
     * and read by animateSlide to pick gravity, slide direction and mirroring.
     */
    boolean onRightSide = true;
    FlowManager.ActionListener adListener;
    Step adData;

    private View secondaryView;

    /**
     * Reads children.get(0) without checks, so the step must already have passed isValidAd;
     * tryCreate enforces that.
     */
    public AdDialog(@NonNull Activity activity, Step step, FlowManager.ActionListener actionListener) {
        super(activity, AppResources.StyleRes.dialogTheme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-focusable window leaves key focus with the activity behind it, and touches outside
        // the dialog go to the windows beneath.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.activity = activity;
        this.ad = step.layout;
        this.adData = step;

        // Screen size is read only here, so the offsets below keep the values from construction
        // time.
        screenHeight = ViewUtils.getScreenHeight();
        screenWidth = ViewUtils.getScreenWidth();

        // Получаем отступы из шага
        offsetTop = (int) ViewUtils.dpToPx(step.layout.margins[0]);
        // The margins array is read as top, start, bottom, end, matching the field names.
        offsetStart = (int) ViewUtils.dpToPx(step.layout.margins[1]);
        offsetBottom = (int) ViewUtils.dpToPx(step.layout.margins[2]);
        offsetEnd = (int) ViewUtils.dpToPx(step.layout.margins[3]);

        // Получаем отступы дочернего элемента
        int leftChildOffset = (int) ViewUtils.dpToPx(ad.children.get(0).margins[1]);
        // Indexes 1 and 3 of the first child's margins are taken as its left and right sides and
        // added to both window widths below.
        int rightChildOffset = (int) ViewUtils.dpToPx(ad.children.get(0).margins[3]);
        contentHeight = (int) ViewUtils.dpToPx(ad.children.get(0).height);

        try {
            // In fullscreen landscape the window may lay out beyond the screen bounds, so the edge
            // offsets are not cut short by system bars.
            if (util.ViewUtils.isFullScreenLandscape(activity)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; the dialog is still built with the normal window
            // flags.
            DebugLog.logException(e);
        }

        // Ширина окна при выравнивании по START
        startWidth = (int) ViewUtils.dpToPx(ad.children.get(0).width) + offsetEnd + rightChildOffset + leftChildOffset;
        // Ширина окна при выравнивании по END
        endWidth = (int) ViewUtils.dpToPx(ad.children.get(0).width) + offsetStart + rightChildOffset + leftChildOffset;

        // Рассчитываем позиции по оси X для слайда
        startOffsetX = -(screenWidth - startWidth) / 2;
        // With NO_GRAVITY the code treats x as an offset from the screen centre, so half the free
        // width puts the window against an edge: a 1080 px screen and a 300 px window give
        // startOffsetX -390 and endOffsetX 390.
        endOffsetX = (screenWidth - endWidth) / 2;

        // May be null; onAdClicked and the single-tap handler both check it before use.
        adListener = actionListener;

        // Must run last, since building the content uses the widths, offsets and listener set
        // above.
        buildLayout();
    }

    /**
     * Returns null for a step that fails validation, so callers must handle a missing dialog.
     */
    public static AdDialog tryCreate(@NonNull Activity activity, Step step, FlowManager.ActionListener actionListener) {
        if (!isValidAd(activity, step)) {
            return null;
        }
        return new AdDialog(activity, step, actionListener);
    }

    public static boolean isValidAd(Activity activity, Step adData) {
        // Шаг и его макет должны быть заданы и валидны
        if (adData == null || activity == null || !adData.valid || !adData.layout.valid) {
            return false;
        }

        // Two children are required because the dialog uses index 0 as the main view and index 1
        // as the secondary view.
        if(adData.layout.children.size() < 2) {
            return false;
        }

        // The type match is exact and case-sensitive; only IMAGE and LOTTIE are accepted for
        // either child.
        if(!adData.layout.children.get(0).type.equals("IMAGE") && !adData.layout.children.get(0).type.equals("LOTTIE")) {
            return false;
        }

        if(!adData.layout.children.get(1).type.equals("IMAGE") && !adData.layout.children.get(1).type.equals("LOTTIE")) {
            return false;
        }

        // A child is rejected only when both width and height are zero; a single zero dimension
        // still passes.
        if(adData.layout.children.get(0).width == 0 && adData.layout.children.get(0).height == 0) {
            return false;
        }

        //Валидация пройдена
        return true;
    }

    /**
     * Chooses the main view's gravity, the secondary view's gravity and mirroring, and the content
     * translation from visibility and onRightSide, then animates contentLayout's translationX to
     * that target.
     */
    public void animateSlide() {
        Float targetTranslationX;
        int gravity;
        int secondaryGravity;
        float zoom = -1;

        switch (visibility) {
            case PARTIALLY_VISIBLE:
                if (onRightSide) {
                    zoom = -1;
                    // Slides the content two thirds of its width toward the edge: a 300 px wide
                    // layout moves 200 px and leaves 100 px showing.
                    targetTranslationX = contentLayout.getWidth() / 1.5f;
                    gravity = Gravity.START;
                    secondaryGravity =  Gravity.START | Gravity.CENTER_VERTICAL;
                } else {
                    zoom = 1;
                    targetTranslationX = contentLayout.getWidth() * -1 / 1.5f;
                    gravity = Gravity.END;
                    secondaryGravity = Gravity.END | Gravity.CENTER_VERTICAL;
                }
                break;
            case FULLY_HIDDEN:
            case PARTIALLY_VISIBLE_HIDDEN:
                if (onRightSide) {
                    zoom = -1;
                    // A translation equal to the full width moves all of the content past the
                    // window's edge.
                    targetTranslationX = (float) contentLayout.getWidth();
                    gravity = Gravity.START;
                    secondaryGravity = Gravity.START | Gravity.CENTER_VERTICAL;
                } else {
                    zoom = 1;
                    targetTranslationX = contentLayout.getWidth() * -1f;
                    gravity = Gravity.END;
                    secondaryGravity =  Gravity.END | Gravity.CENTER_VERTICAL;
                }
                break;
            // The scale here is 1 on the right and -1 on the left, the reverse of the tucked
            // states, so the secondary view flips horizontally each time the ad slides in or out.
            default:
                zoom = -1;
                if(onRightSide) {
                    zoom = 1;
                    gravity = Gravity.START;
                    secondaryGravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }
                else {
                    gravity = Gravity.END;
                    secondaryGravity = Gravity.END | Gravity.CENTER_VERTICAL;
                }
                targetTranslationX = 0f;
                break;
        }

        FrameLayout.LayoutParams secondaryLayoutParams = (FrameLayout.LayoutParams) secondaryView.getLayoutParams();
        // A scaleX of -1 mirrors the secondary view horizontally around its centre.
        secondaryView.setScaleX(zoom);
        secondaryView.setLayoutParams(secondaryLayoutParams);

        // Если на слое нет элементов - больше нечего обрабатывать
        if(contentLayout.getChildCount() == 0) return;

        // Child 0 is the main view, because buildContent adds it before the secondary view and the
        // close image.
        View mainView = contentLayout.getChildAt(0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        layoutParams.gravity = gravity;

        FrameLayout.LayoutParams secondaryLayoutParams2 = (FrameLayout.LayoutParams) secondaryView.getLayoutParams();
        secondaryLayoutParams2.gravity = secondaryGravity;

        // Re-setting the layout params makes the changed gravities take effect on the next layout
        // pass.
        mainView.setLayoutParams(layoutParams);
        secondaryView.setLayoutParams(secondaryLayoutParams2);

        // Создаем анимацию для изменения translationX
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationX", targetTranslationX);
        // With a single target value, ObjectAnimator starts from the current translationX, so a
        // slide that starts mid-way continues from the content's current position.
        animator.setDuration(150);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });


        animator.start();
    }

    /**
     * Writes x into the window attributes and re-applies them, which moves the window;
     * snapToEdge's animator calls this on every frame.
     */
    private void setWindowX(int x) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        getWindow().setAttributes(params);
    }

    /**
     * The velocityX argument is compared with half the screen width; onTouch passes the absolute
     * raw x of the lifted finger, so lifting at x 700 on a 1080 px screen (700 >= 540) snaps right
     * to endOffsetX.
     */
    public void snapToEdge(int currentX, int velocityX) {
        int targetX;

        if (velocityX >= screenWidth/2) {
            onRightSide = true;
            targetX = endOffsetX;
        } else {
            onRightSide = false;
            targetX = startOffsetX;
        }

        // The update listener moves the window through applyAnimatedX on each frame, interpolating
        // from the current x to the target over 250 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "dialogX", currentX, targetX);
        animator.addUpdateListener(this::applyAnimatedX);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the window reaches its edge, the children are re-laid and slid for the new
                // side.
                animateSlide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * The cast to int matches the ofInt animator that produces these values.
     */
    private void applyAnimatedX(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        setWindowX(value);
    }

    /**
     * Reports the step id with every button field null and both flags true; only the close image
     * is wired to this handler.
     */
    private void onAdClicked(View view) {
        if(adListener != null)
            adListener.onAction(adData.stepId, null,null, null,null, true, true);

    }

    /**
     * Content must be built before the gesture detector exists, because onTouch passes every event
     * to gestureDetector.
     */
    public void buildLayout() {
        buildContent();
        initGestures();
    }

    /**
     * A tap in either hidden state leaves the visibility unchanged and starts no animation.
     */
    private void toggleVisibility(View view) {
        if(visibility == VisibilityState.PARTIALLY_VISIBLE) {
            visibility = VisibilityState.FULLY_VISIBLE;
            animateSlide();
        } else if(visibility == VisibilityState.FULLY_VISIBLE) {
            visibility = VisibilityState.PARTIALLY_VISIBLE;
            animateSlide();
        }
    }

    /**
     * Events go to the gesture detector first, so taps are recognised even when dragging is
     * disabled; returning true claims the whole touch stream for this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // A fixed close button turns off dragging and snapping, leaving only tap handling.
        if(ad.closeButton.isFixed) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getRawX();
                touchStartY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) event.getRawX() - touchStartX;
                int deltaY = (int) event.getRawY() - touchStartY;

                // True only when the integer raw position has moved by at least one pixel since
                // the last handled event.
                if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // The window moves by the same amount as the finger: a move from x 500 to 520
                    // adds 20 to the window's x.
                    params.x += deltaX;
                    params.y += deltaY;
                    getWindow().setAttributes(params);
                    touchStartX = (int) event.getRawX();
                    touchStartY = (int) event.getRawY();
                }
                break;

            case MotionEvent.ACTION_UP:
                // The window's current x becomes the starting value of the snap animation.
                int currentX = getWindow().getAttributes().x;
                int velocityX = (int) event.getRawX();
                snapToEdge(currentX, Math.abs(velocityX));
                break;
        }

        return true;
    }

    /**
     * Sizes and positions the window from the step, adds the main view, the secondary view and an
     * optional close image to contentLayout, sets it as the content view, then runs animateSlide
     * for the initial state.
     */
    private void buildContent() {

        // Удаляем любые фоновые изображения на окне диалога
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(gradientDrawable);

        // Меняем размеры окна диалога
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // These WRAP_CONTENT sizes are replaced by the fixed size passed to setLayout below.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        // Корневой слой для контента рекламы
        contentLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLp);

        // Позиционируем окно диалога, задаем ему размеры исходя из данных шага
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // NO_GRAVITY makes the x and y computed below act as offsets from the screen centre.
        attr.gravity = Gravity.NO_GRAVITY;
        int w;

        // Only the exact string START aligns the ad to the left; every other value places it on
        // the right.
        if(adData.layout.horizontalAlignment.equals("START")) {
            w = startWidth;
            attr.x = startOffsetX;
            onRightSide = false;
            getWindow().getAttributes().windowAnimations = AppResources.StyleRes.startWindowAnimation;
        } else {
            w = endWidth;
            attr.x = endOffsetX;
            onRightSide = true;
            getWindow().getAttributes().windowAnimations = AppResources.StyleRes.endWindowAnimation;
        }
        // Example: a 2000 px screen and 400 px content give 800 from the centre, so BOTTOM with a
        // 50 px bottom margin sets y 750, and any other value with a 50 px top margin sets y -750.
        if(adData.layout.verticalAlignment.equals("BOTTOM")) {
            attr.y = (screenHeight - contentHeight) / 2 - offsetBottom;
        } else {
            attr.y = (-(screenHeight - contentHeight) / 2) + offsetTop;
        }
        getWindow().setAttributes(attr);
        // Fixes the window to the chosen width and the first child's height.
        getWindow().setLayout(w, contentHeight);

        if(ad.children.size() < 2) {
            return;
        }

        // Создаем view контента (основного и вторичного)
        View v = AdViewBinder.createView(getContext(), ad.children.get(0), adData, adListener, false);
        // If the main view cannot be built, the rest of the setup, including setContentView, is
        // skipped.
        if(v == null) {
            return;
        }

        // Touches on the main view drive both dragging and tap detection through onTouch.
        v.setOnTouchListener(this);
        contentLayout.addView(v);

        // Создаем вторичный слой
        secondaryView = AdViewBinder.createView(getContext(), ad.children.get(1), adData, adListener, false);
        // Without a secondary view, the close image, the content view and the initial slide are
        // all skipped.
        if(secondaryView == null) {
            return;
        }
        contentLayout.addView(secondaryView);

        // Если нужно показываем кнопку закрытия
        if(ad.closeButton.showCloseButton)  {

            // The close image is sized from its dp values and pinned to the top end corner of the
            // content.
            ImageView imageView = new ImageView(getContext());
            ViewUtils.loadImage(ad.closeButton.closeButtonUrl, getContext(), imageView);

            int width = (int) ViewUtils.dpToPx(ad.closeButton.closeButtonWidth);
            int height = (int) ViewUtils.dpToPx(ad.closeButton.closeButtonHeight);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.END | Gravity.TOP;

            imageView.setLayoutParams(lp);
            contentLayout.addView(imageView);
            // A tap on the close image calls onAdClicked rather than dismissing the dialog here.
            imageView.setOnClickListener(this::onAdClicked);
        }

        setContentView(contentLayout);

        // Taps on the secondary view toggle between fully and partly visible.
        secondaryView.setOnClickListener(this::toggleVisibility);

        // Вычисляем нужное положение на слое
        animateSlide();
    }

    /**
     * The detector handles taps only; dragging is done by onTouch. onSingleTapConfirmed fires only
     * after the detector rules out a double tap.
     */
    private void initGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // A single tap fires the first child's button action. A null shouldDismiss or
                // shouldEnd value defaults to true.
                if(ad.children.size() == 0)return true;

                // The button's fields are passed through unchanged, apart from the null defaults
                // for the two flags.
                SlideButton action = ad.children.get(0).button;
                if(adListener != null)
                    adListener.onAction(
                            adData.stepId,
                            action.id,
                            action.action,
                            action.data,
                            action.platform,
                            action.shouldDismiss != null ? action.shouldDismiss : true,
                            action.shouldEnd != null ? action.shouldEnd : true
                    );
                return true;
            }
        });
    }
}
