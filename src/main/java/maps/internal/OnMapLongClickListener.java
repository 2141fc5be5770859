package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMapLongClickListener takes.
 */
public interface OnMapLongClickListener extends IInterface {}
