package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnCameraIdleListener takes.
 */
public interface OnCameraIdleListener extends IInterface {}
