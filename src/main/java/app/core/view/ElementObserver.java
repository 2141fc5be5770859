package app.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewTreeObserver;

import util.ViewUtils;

/**
 * Tells a view whether a screen element is present: after each layout pass of the view's window
 * it looks the element up by its id and reports a change of its presence.
 */
public class ElementObserver {
    public interface Callback {
        void onChanged(boolean present);
    }

    public static ElementObserver instance;

    public static ElementObserver getInstance() {
        if (instance == null) {
            instance = new ElementObserver();
        }
        return instance;
    }

    public void observe(String elementId, View view, Callback callback) {
        final boolean[] present = {false};
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            Activity activity = activityOf(view.getContext());
            boolean found = activity != null && ViewUtils.findViewByElementId(activity, view.getRootView(), elementId) != null;
            if (found != present[0]) {
                present[0] = found;
                callback.onChanged(found);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
