package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMyLocationButtonClickListener takes.
 */
public interface OnMyLocationButtonClickListener extends IInterface {}
