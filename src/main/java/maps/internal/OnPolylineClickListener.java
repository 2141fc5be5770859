package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnPolylineClickListener takes.
 */
public interface OnPolylineClickListener extends IInterface {}
