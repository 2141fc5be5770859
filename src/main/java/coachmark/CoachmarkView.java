/*
 * Copies the builder's rect into the hole and binds the step's layout as the only child. onLayout
 * places that child beside the hole, and onDraw paints the dim, clears the hole and draws the
 * arrow between them. Touches end the coachmark through close, which the visible flag makes run
 * once. A software layer is set so that the CLEAR paint erases the dim inside this view's own
 * layer.
 */
package coachmark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.video.AdViewBinder;
import app.video.ViewUtils;
import tooltip.BannerOverlay;

/**
 * A COACHMARK step: the screen dimmed but for a hole over the element, an arrow from the element
 * to the step's layout, and the layout placed by the step's position. A tap on the element closes
 * the coachmark as acknowledged, a tap elsewhere cancels it; either way the adapter hears of it.
 */
@SuppressLint("ViewConstructor")
public class CoachmarkView extends FrameLayout {

    /** Hears how a coachmark ended. */
    public static class Adapter {
        public void onClose(CoachmarkView coachmarkView) {
        }

        public void onDismiss(CoachmarkView coachmarkView, boolean fromUser) {
        }

        public void onCancel(CoachmarkView coachmarkView) {
        }
    }

    public final CoachmarkBuilder builder;
    public final Adapter adapter;
    public final RectF hole;
    public final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public View content;
    /**
     * Guards close so that removal and onDismiss happen once.
     */
    public boolean visible = true;

    public CoachmarkView(Activity activity, ViewGroup decorView, ViewGroup parent, CoachmarkBuilder builder, Adapter adapter) {
        super(activity);
        this.builder = builder;
        this.adapter = adapter;
        this.hole = new RectF(builder.rect);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The step's backdrop colour is drawn at alpha 0xB3 out of 0xFF.
        dim.setColor(BannerOverlay.withAlpha(builder.step.backdropColor, 0xB3));
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        arrowPaint.setColor(0xFFFFFFFF);
        // May be null, in which case there is no placement or arrow, only the dim with its hole.
        content = AdViewBinder.bind(activity, builder.step, builder.listener);
        if (content != null) {
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null) {
            content.setX(BannerOverlay.placeHorizontally(hole, content.getWidth(), getWidth()));
            // The vertical placement keeps a 16 dp gap from the hole.
            content.setY(BannerOverlay.placeVertically(hole, content.getHeight(), getHeight(), builder.step.position, ViewUtils.dpToPx(16)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        float radius = ViewUtils.dpToPx(builder.step.spotlightRadius);
        canvas.drawRoundRect(hole, radius, radius, clear);
        if (content != null) {
            // The arrow width in dp is clamped to 4 to 12 and used as the half-width of the base.
            // An unset width of 0 gives 4 dp and 20 gives 12 dp.
            float half = ViewUtils.dpToPx(Math.max(4, Math.min(builder.arrowWidth, 12)));
            // If the content's top is at or below the hole's bottom, the arrow points up from the
            // content's top to the hole's bottom; otherwise it runs from the content's bottom to
            // the hole's top.
            boolean below = content.getY() >= hole.bottom;
            float tipY = below ? hole.bottom : hole.top;
            float baseY = below ? content.getY() : content.getY() + content.getHeight();
            Path arrow = new Path();
            arrow.moveTo(hole.centerX(), tipY);
            arrow.lineTo(hole.centerX() - half, baseY);
            arrow.lineTo(hole.centerX() + half, baseY);
            arrow.close();
            canvas.drawPath(arrow, arrowPaint);
        }
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, but every event returns true so that the down event is consumed and
        // the up event arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (hole.contains(event.getX(), event.getY())) {
                adapter.onClose(this);
            } else {
                adapter.onCancel(this);
            }
            // Runs after onClose or onCancel, so the adapter hears that first and onDismiss
            // second.
            close(true);
        }
        return true;
    }

    public boolean isVisible() {
        // False once closed, and also while the view is not attached to a parent.
        return visible && getParent() != null;
    }

    public void close(boolean fromUser) {
        if (!visible) {
            return;
        }
        visible = false;
        // A view without a parent still gets onDismiss.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        adapter.onDismiss(this, fromUser);
    }
}
