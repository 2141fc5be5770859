package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMapStyleListener takes.
 */
public interface OnMapStyleListener extends IInterface {}
