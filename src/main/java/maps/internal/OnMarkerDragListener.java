package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMarkerDragListener takes.
 */
public interface OnMarkerDragListener extends IInterface {}
