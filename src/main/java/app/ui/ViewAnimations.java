package app.ui;

import android.view.View;

/**
 * Short entry animation of a view that appears over a story: it fades in while rising 24 px.
 */
public class ViewAnimations {
    public static void animateIn(View view) {
        view.setAlpha(0f);
        view.setTranslationY(24f);
        view.animate().alpha(1f).translationY(0f).setDuration(250).start();
    }
}
