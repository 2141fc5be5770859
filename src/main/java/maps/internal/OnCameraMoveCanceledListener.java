package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnCameraMoveCanceledListener takes.
 */
public interface OnCameraMoveCanceledListener extends IInterface {}
