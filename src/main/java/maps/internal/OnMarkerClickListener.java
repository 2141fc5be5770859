package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMarkerClickListener takes.
 */
public interface OnMarkerClickListener extends IInterface {}
