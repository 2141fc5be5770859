package app.renrerio;

import Og.v_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import m.O_2;

/**
 * Registers itself with the registry on construction. After detach() the activity is null, so b()
 * and c() must not be called.
 */
public class ViewContentSensitivity implements v_2.b_2 {

    public final v_2 registry;
    public final int viewId;
    public Activity activity;

    public ViewContentSensitivity(@O_2 int id, @O_2 Activity activity, @O_2 v_2 registry) {
        this.activity = activity;
        this.viewId = id;
        this.registry = registry;
        registry.f(this);
    }

    // Content sensitivity is available from API level 35.
    @Override
    public boolean a() {
        return Build.VERSION.SDK_INT >= 35;
    }

    @Override
    @SuppressLint("NewApi")
    public int b() {
        // Value reported when the platform does not support content sensitivity.
        if (!a()) {
            return 2;
        }

        // The view is looked up on every call, so it must exist in the activity at that moment.
        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException(getViewNotFoundMessage());
        }

        return view.getContentSensitivity();
    }

    @Override
    @SuppressLint("NewApi")
    public void c(@O_2 int contentSensitivity) {
        // Unlike b(), which falls back to a value, setting throws when the platform lacks support.
        if (!a()) {
            throw new IllegalStateException(getUnsupportedMessage());
        }

        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException(getViewNotFoundMessage());
        }

        // An unchanged value returns early, skipping both the set and the redraw.
        if (view.getContentSensitivity() == contentSensitivity) {
            return;
        }

        view.setContentSensitivity(contentSensitivity);

        // Requests a redraw so the new sensitivity takes effect.
        view.invalidate();
    }

    public void detach() {
        // Unregisters from the registry by passing null, then drops the activity reference.
        registry.f(null);
        activity = null;
    }

    public final String getViewNotFoundMessage() {
        return "FlutterView with ID " + viewId + "not found";
    }

    public final String getUnsupportedMessage() {
        return "isSupported() should be called before attempting to set content sensitivity as it " +
                "is not supported on this device.";
    }

}
