package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnCameraChangeListener takes.
 */
public interface OnCameraChangeListener extends IInterface {}
