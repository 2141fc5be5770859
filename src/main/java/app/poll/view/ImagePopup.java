/*
 * Shows a full-screen popup over the current activity holding one remotely loaded image, centered
 * on a colored backdrop, that fades in and can close itself after a configured time. The
 * constructor builds the view through setupView, using the resumed activity, so config must be set
 * before it. showPopup anchors the window to that activity's decor view and then starts the
 * auto-dismiss timer on the main-looper handler. Every dismissal, timed or external, is posted to
 * the main thread and ends in dismissSafely, which logs failures instead of throwing them.
 */
package app.poll.view;

import app.plotline.view.DebugLog;

import app.engagement.CampaignConfig;

import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;

import app.video.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class ImagePopup extends PopupWindow {
    public final CampaignConfig config;
    public Context context;
    public Handler handler;
    public View content;

    public ImagePopup(CampaignConfig config){
        super(PlotlineSdk.getInstance().getCurrentActivity());

        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
        // If no activity comes back, context stays null, and both setupView and showPopup then
        // silently do nothing.
        this.context = CampaignTrigger.getResumedActivity(null);
        this.setupView(this.context);
    }

    /**
     * Calls the PopupWindow dismissal directly; going through this class's dismiss would only post
     * another task and never close the window.
     */
    public final void dismissSafely() {
        try {
            super.dismiss();
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    // the actual dismissal always runs on the main thread
    @Override
    public void dismiss() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            dismissSafely();
            return;
        });
    }

    public final void setupView(Context currentActivity) {
        if (currentActivity != null) {
            try {
                this.content = new FrameLayout(currentActivity);
                // parseColor throws on a malformed color string, so the catch below logs it before
                // setContentView runs and the popup has no content.
                this.content.setBackgroundColor(Color.parseColor(this.config.backgroundColor));
                // A transparent window background leaves the content's parsed color as the only
                // visible backdrop.
                this.setBackgroundDrawable(new ColorDrawable(0));
                this.setContentView(this.content);
                // -1 is MATCH_PARENT for width and height, so the popup covers the whole window,
                // and disabling clipping lets it extend past the screen bounds.
                this.setWidth(-1);
                this.setHeight(-1);
                this.setFocusable(true);
                this.setOutsideTouchable(false);
                this.setClippingEnabled(false);
                ImageView imageView = new ImageView(currentActivity);
                // The image width comes from config in dp and is converted to pixels; -2 is
                // WRAP_CONTENT for the height and 17 is Gravity.CENTER.
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int) ViewUtils.dpToPx(this.config.imageWidth), -2, 17);
                imageView.setLayoutParams(imageParams);
                ViewUtils.loadImage(this.config.imageUrl, currentActivity, imageView);
                ((FrameLayout)this.content).addView(imageView);


                // Starts fully transparent so the whole popup fades in over 200 ms.
                this.content.setAlpha(0.0F);
                this.content.animate()
                        .alpha(1.0F).setDuration(200L).start();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

    }

    public final void autoDismiss() {
        this.dismiss();
    }

    public final void scheduleAutoDismiss() {
        try {
                long interval = this.config.displayDuration;
                // A duration of zero or less schedules nothing, so the popup stays until it is
                // dismissed elsewhere.
                if (interval > 0) {
                    this.handler.postDelayed(() -> {
                        autoDismiss();
                        return;
                    }, interval);
                }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    public void showPopup() {
        try {
            Context currentContext = this.context;
            if (currentContext != null) {
                // The cast requires context to be an Activity; a failed cast or show is logged,
                // and no auto-dismiss is scheduled.
                View rootView = ((Activity) currentContext).getWindow().getDecorView().getRootView();
                this.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                this.scheduleAutoDismiss();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }
}
