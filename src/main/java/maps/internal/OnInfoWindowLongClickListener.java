package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnInfoWindowLongClickListener takes.
 */
public interface OnInfoWindowLongClickListener extends IInterface {}
