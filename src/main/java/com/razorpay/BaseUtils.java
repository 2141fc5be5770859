package com.razorpay;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for the chooser views.
 */
class BaseUtils {
    /** Converts density-independent pixels to whole screen pixels, rounded. */
    static int dpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
