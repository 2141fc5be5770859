package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMapChangedListener takes.
 */
public interface OnMapChangedListener extends IInterface {}
