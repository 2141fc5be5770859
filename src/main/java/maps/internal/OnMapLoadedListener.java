package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMapLoadedListener takes.
 */
public interface OnMapLoadedListener extends IInterface {}
