package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnInfoWindowClickListener takes.
 */
public interface OnInfoWindowClickListener extends IInterface {}
