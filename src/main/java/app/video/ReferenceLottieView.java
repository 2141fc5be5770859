package app.video;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

import app.plotline.view.DebugLog;

/**
 * This animation view takes the measured size of its reference view
 */
public class ReferenceLottieView extends LottieAnimationView {

    /**
     * Held weakly so this view does not keep its container alive.
     */
    public WeakReference<View> referenceView;

    public ReferenceLottieView(Context context) {
        super(context);
    }

    /**
     * Copies the reference's last measured size and ignores the given specs. Without a reference,
     * normal measuring applies.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Set the Height and Width of the animation view to the same as container view
            if (this.referenceView == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            View v = this.referenceView.get();
            if (v != null) {
                setMeasuredDimension(v.getMeasuredWidth(), v.getMeasuredHeight());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setReferenceView(View view) {
        this.referenceView = new WeakReference<>(view);
    }
}
