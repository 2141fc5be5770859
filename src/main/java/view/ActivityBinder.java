/*
 * A lazily created, process-wide singleton that holds widget update listeners through weak
 * references. bind() calls each listener that is still alive and drops those already collected.
 */
package view;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the widget views' update listeners, weakly, and tells them when the widgets change.
 */
public class ActivityBinder {
    public static ActivityBinder instance;
    public final List<WeakReference<WidgetData>> listeners = new ArrayList<>();

    public static ActivityBinder getInstance() {
        if (instance == null) {
            instance = new ActivityBinder();
        }
        return instance;
    }

    public void register(WeakReference<WidgetData> listener) {
        listeners.add(listener);
    }

    public void bind() {
        // Looping over a copy lets the loop remove dead references, and lets a listener register
        // another, without a ConcurrentModificationException.
        for (WeakReference<WidgetData> ref : new ArrayList<>(listeners)) {
            WidgetData listener = ref.get();
            if (listener == null) {
                listeners.remove(ref);
            } else {
                listener.onWidgetsUpdated();
            }
        }
    }
}
