package app.renrerio;

import io.flutter.embedding.engine.systemchannels.SensitiveContentChannel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Registers itself with the registry on construction. After detach() the activity is null, so
 * getContentSensitivity() and setContentSensitivity() must not be called.
 */
public class ViewContentSensitivity implements SensitiveContentChannel.SensitiveContentMethodHandler {

    public final SensitiveContentChannel registry;
    public final int viewId;
    public Activity activity;

    public ViewContentSensitivity(@NonNull int id, @NonNull Activity activity, @NonNull SensitiveContentChannel registry) {
        this.activity = activity;
        this.viewId = id;
        this.registry = registry;
        registry.setSensitiveContentMethodHandler(this);
    }

    // Content sensitivity is available from API level 35.
    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= 35;
    }

    @Override
    @SuppressLint("NewApi")
    public int getContentSensitivity() {
        // Value reported when the platform does not support content sensitivity.
        if (!isSupported()) {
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
    public void setContentSensitivity(@NonNull int contentSensitivity) {
        // Unlike the getter, which falls back to a value, this throws when the platform lacks support.
        if (!isSupported()) {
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
        registry.setSensitiveContentMethodHandler(null);
        activity = null;
    }

    public final String getViewNotFoundMessage() {
        return "FlutterView with ID " + viewId + " not found";
    }

    public final String getUnsupportedMessage() {
        return "isSupported() should be called before attempting to set content sensitivity as it " +
                "is not supported on this device.";
    }

}
