package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMapLoadedCallback takes.
 */
public interface OnMapLoadedCallback extends IInterface {}
