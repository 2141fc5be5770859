package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnCameraMoveStartedListener takes.
 */
public interface OnCameraMoveStartedListener extends IInterface {}
