package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnCameraMoveListener takes.
 */
public interface OnCameraMoveListener extends IInterface {}
