package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMapClickListener takes.
 */
public interface OnMapClickListener extends IInterface {}
