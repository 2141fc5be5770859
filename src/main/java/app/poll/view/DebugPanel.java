/*
 * A non-modal Dialog that floats over the activity without dimming it, with a name label and a
 * capture button laid out either as a top bar or a bottom panel. create keeps a single panel in
 * the static current field and builds a new one only when the activity changes. The static
 * compactMode flag is shared by all panels: a tap on the name flips it and relays out the panel
 * through applyCompactLayout or applyFullLayout, both of which end in place to size and pin the
 * window.
 */
package app.poll.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trigger2.AppResources;

/**
 * The page-capture panel of builder mode: the current screen's name and a button that captures
 * the page. Tapping the name switches between the compact bar and the full panel.
 */
public class DebugPanel extends Dialog {
    /**
     * Static, so the chosen mode outlives a panel and can be read through isCompactMode when a new
     * one is built.
     */
    public static boolean compactMode = false;
    /**
     * The panel create last built or reused; create compares against its owner activity.
     */
    public static DebugPanel current;
    public final LinearLayout root;
    public final TextView titleText;
    public final TextView actionButton;

    public DebugPanel(Activity activity) {
        super(activity, AppResources.StyleRes.dialogTheme);
        root = new LinearLayout(activity);
        root.setBackgroundColor(Color.parseColor("#E0212121"));
        titleText = new TextView(activity);
        titleText.setId(AppResources.IdRes.idSlotIU);
        titleText.setTextColor(Color.WHITE);
        // The flag flips before the relayout, so the layout chosen always matches the new mode.
        titleText.setOnClickListener(v -> {
            compactMode = !compactMode;
            if (compactMode) applyCompactLayout(); else applyFullLayout();
        });
        actionButton = new TextView(activity);
        actionButton.setText("Capture");
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundColor(Color.parseColor("#1565C0"));
        actionButton.setGravity(Gravity.CENTER);
        // The 10 dp is converted to pixels once and used for the padding of both the button and
        // the panel.
        int padding = (int) app.video.ViewUtils.dpToPx(10);
        actionButton.setPadding(padding, padding, padding, padding);
        root.setPadding(padding, padding, padding, padding);
        root.addView(titleText);
        root.addView(actionButton);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Without dimming, and with FLAG_NOT_TOUCH_MODAL, touches outside the panel reach the
            // activity underneath, so the app stays usable while it shows.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public static boolean isCompactMode() {
        return compactMode;
    }

    /** One panel per activity: the shown one is reused while its activity lives. */
    public static DebugPanel create(Activity activity) {
        // Activities are compared by identity, so a new instance of the same activity gets a new
        // panel; the old panel is not dismissed here.
        if (current == null || current.getOwnerActivity() != activity) {
            current = new DebugPanel(activity);
            // Records the activity that the next create call compares against.
            current.setOwnerActivity(activity);
        }
        return current;
    }

    /** A slim bar at the top: name and button side by side. */
    public void applyCompactLayout() {
        root.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 gives the name all the width the wrapped button leaves.
        titleText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        place(Gravity.TOP);
    }

    /** The panel at the bottom: the name above a full-width button. */
    public void applyFullLayout() {
        root.setOrientation(LinearLayout.VERTICAL);
        titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        place(Gravity.BOTTOM);
    }

    /**
     * Full width and content height, pinned to the top or bottom edge by gravity.
     */
    public void place(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
    }
}
