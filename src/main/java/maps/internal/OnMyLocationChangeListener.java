package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMyLocationChangeListener takes.
 */
public interface OnMyLocationChangeListener extends IInterface {}
