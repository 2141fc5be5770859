package bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import app.engagement.Step;
import app.trigger2.FlowManager;
import so.plotline.insights.FlowViews.FullPageDialog;

/** A step shown along the bottom edge of the screen, full width. */
public class BottomSheetDialog {
    public static Dialog create(Activity activity, Step step, FlowManager.ActionListener listener) {
        return FullPageDialog.build(activity, step, listener, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
