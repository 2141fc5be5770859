package app.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.engagement.ImageConfig;
import app.engagement.SlideNode;
import app.engagement.Step;
import app.plotline.view.DebugLog;
import app.plotline.view.FontLoader;
import app.plotline.view.StyleResolver;
import app.trigger2.FlowManager;
import app.trigger2.PlotlineSdk;
import plotline.api.PlotlineApi;
import ui.carousel.CarouselView;
import webview.WebViewLoader;

/**
 * Builds a step's view from its layout tree. A node becomes, by its type: COLUMN or ROW a linear
 * layout of its children, TEXT a label, BUTTON a label that runs the node's button action, IMAGE
 * or LOTTIE a media frame, VIDEO a video overlay, CAROUSEL a pager of its children, SWITCH a
 * two-state container, HTML a WebView. Width and height follow util.ViewUtils.toDimensionValue
 * (-1 fills, 0 wraps, else dp), margins run top, start, bottom, end in dp, and a node with a tap
 * action makes its whole view clickable.
 */
public class AdViewBinder {

    /** The step's whole layout, or null when the layout tree is not valid. */
    public static View bind(Context context, Step step, FlowManager.ActionListener listener) {
        if (step == null || step.layout == null || !step.layout.valid) {
            return null;
        }
        return createView(context, step.layout, step, listener, true, false);
    }

    public static View createView(Context context, SlideNode node, Step step, FlowManager.ActionListener listener, boolean useCache) {
        return createView(context, node, step, listener, useCache, false);
    }

    public static View createView(Context context, SlideNode node, Step step, FlowManager.ActionListener listener, boolean useCache, boolean showHint) {
        View view;
        try {
            switch (node.type) {
                case "TEXT":
                case "BUTTON":
                    TextView textView = new TextView(context);
                    bindLayout(context, node, node.style, textView, node.text, false);
                    view = textView;
                    break;
                case "IMAGE":
                case "LOTTIE":
                    FrameLayout media = new FrameLayout(context);
                    ViewUtils.showMedia(context, media, node.url, ViewUtils.toScaleType(node.style), node.type, node.width, node.height);
                    view = media;
                    break;
                case "VIDEO":
                    view = new VideoOverlayView(context, node, null, step, percent -> trackVideo(step, percent), listener);
                    break;
                case "CAROUSEL":
                    ArrayList<View> pages = new ArrayList<>();
                    for (SlideNode child : node.children) {
                        pages.add(createView(context, child, step, listener, useCache, showHint));
                    }
                    view = new CarouselView(context, node, pages, step, listener, useCache, showHint);
                    break;
                case "SWITCH":
                    view = SwitchableViewContainer.create(context, node, step, listener);
                    break;
                case "HTML":
                    view = new WebViewLoader(context, node);
                    break;
                default:
                    LinearLayout group = new LinearLayout(context);
                    group.setOrientation(node.type.equals("ROW") ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    group.setGravity(node.horizontalAlignment.equals("CENTER") ? Gravity.CENTER_HORIZONTAL
                            : node.horizontalAlignment.equals("END") ? Gravity.END : Gravity.START);
                    for (SlideNode child : node.children) {
                        View childView = createView(context, child, step, listener, useCache, showHint);
                        if (childView != null) {
                            group.addView(childView, layoutParams(child));
                        }
                    }
                    view = group;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
        if (view == null) {
            return null;
        }
        if (StyleResolver.isValidColor(node.backgroundStyle.color)) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(node.backgroundStyle.color));
            background.setCornerRadius(ViewUtils.dpToPx(node.backgroundStyle.cornerRadius));
            view.setBackground(background);
        }
        if (node.button.action != null && listener != null) {
            view.setOnClickListener(v -> listener.onAction(step.stepId, node.button.id, node.button.action, node.button.data,
                    node.button.platform, node.button.shouldDismiss, node.button.shouldEnd));
        }
        view.setLayoutParams(layoutParams(node));
        return view;
    }

    public static ViewGroup.MarginLayoutParams layoutParams(SlideNode node) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(util.ViewUtils.toDimensionValue(node.width), util.ViewUtils.toDimensionValue(node.height));
        params.setMargins((int) ViewUtils.dpToPx(node.margins[1]), (int) ViewUtils.dpToPx(node.margins[0]),
                (int) ViewUtils.dpToPx(node.margins[3]), (int) ViewUtils.dpToPx(node.margins[2]));
        return params;
    }

    /** The first video overlay in a built view, or null. */
    public static VideoOverlayView bindView(View view) {
        if (view instanceof VideoOverlayView) {
            return (VideoOverlayView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoOverlayView found = bindView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A label in the given style: text, text colour, and a box of the background colour with
     * the border and corner radius, in its font once loaded; singleLine ends a long text with an ellipsis.
     */
    public static void bindLayout(Context context, SlideNode node, ImageConfig config, TextView textView, String text, boolean singleLine) {
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (StyleResolver.isValidColor(config.textColor)) {
            textView.setTextColor(Color.parseColor(config.textColor));
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(StyleResolver.getColorValue(config.backgroundColor));
        background.setCornerRadius(ViewUtils.dpToPx(config.cornerRadius));
        if (config.borderWidth > 0) {
            background.setStroke((int) ViewUtils.dpToPx(config.borderWidth), StyleResolver.getColorValue(config.borderColor));
        }
        textView.setBackground(background);
        FontLoader.loadTypeface(context, config.font, typeface -> {
            if (typeface != null) textView.setTypeface(typeface);
        });
        int padding = (int) ViewUtils.dpToPx(8);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        if (singleLine) {
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /** Sends a video step's watch milestone (a percentage) as a flow event. */
    public static void trackVideo(Step step, String percent) {
        PlotlineSdk sdk = PlotlineSdk.getInstance();
        PlotlineApi.trackFlowEvent(sdk.getStateStore().activeFlowId, step.stepId, sdk.getStateStore().activeJourneyId,
                "videoWatched", percent, false, null, step.userRewardId, null, null, null);
    }
}
