/*
 * Holds two alternative child views built from a slide node's first two children and shows one of
 * them at the node's width and height, as the node's view state selects. Layout always runs in a
 * task posted to the main thread. When the primary view starts hidden, an ElementObserver callback
 * can switch to it later.
 */
package app.video;

import app.engagement.SlideNode;
import app.engagement.Step;
import app.engagement.ViewState;
import app.core.view.ElementObserver;
import util.ViewUtils;
import app.trigger2.FlowManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class SwitchableViewContainer extends FrameLayout {

    public ViewState config;
    public View primaryView, secondaryView;
    public double width;
    public double height;
    public Step adInfo;
    public FlowManager.ActionListener trackingListener;

    /**
     * Returns null for nodes with fewer than two children, since each of the two views needs one.
     */
    public static SwitchableViewContainer create(Context context, SlideNode ad, Step adInfo, FlowManager.ActionListener trackingListener) {
        if (ad.children.size() < 2)
            return null;

        return new SwitchableViewContainer(context, ad, adInfo, trackingListener);
    }

    public SwitchableViewContainer(Context context, SlideNode ad, Step adInfo, FlowManager.ActionListener trackingListener) {
        super(context);
        config = ad.viewState;
        width = ad.width;
        height = ad.height;
        this.adInfo = adInfo;
        this.trackingListener = trackingListener;

        if (ad.children.size() > 1) {
            // Child index 1 becomes the primary view and index 0 the secondary view.
            primaryView = AdViewBinder.createView(context, ad.children.get(1), adInfo, trackingListener, false, false);
            secondaryView = AdViewBinder.createView(context, ad.children.get(0), adInfo, trackingListener, false, false);
        }

        // Deferred because layoutViews writes into getLayoutParams(), which is null until the
        // container has been given layout params.
        scheduleLayout();
        observeState();
    }

    public final void layoutViews() {
        if (config == null)
            return;

        // Removes whichever view was shown before adding the selected one, so at most one child is
        // attached.
        removeAllViews();

        if (width > 0.0) {
            getLayoutParams().width = ViewUtils.toDimensionValue(width);
        }

        if (height > 0.0) {
            getLayoutParams().height = ViewUtils.toDimensionValue(height);
        }

        if (config.primaryVisible) {
            if (primaryView != null)
                addView(primaryView, new FrameLayout.LayoutParams(ViewUtils.toDimensionValue(width), ViewUtils.toDimensionValue(height)));
        } else {
            if (secondaryView != null)
                addView(secondaryView, new LayoutParams(ViewUtils.toDimensionValue(width), ViewUtils.toDimensionValue(height)));
        }
    }

    public final void setPrimaryVisible(boolean visible) {
        // Writes into the shared view state, so the choice persists for later layouts.
        config.primaryVisible = visible;
        scheduleLayout();
    }

    public final void observeState() {
        // Registers only when the primary view starts hidden; the observer later passes a flag to
        // setPrimaryVisible.
        if (config != null && config.primaryVisible == false) {
            ElementObserver.getInstance().observe(config.elementId, this, this::setPrimaryVisible);
        }
    }

    public final void scheduleLayout() {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(this::layoutViews);
    }
}
