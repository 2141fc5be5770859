package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnInfoWindowCloseListener takes.
 */
public interface OnInfoWindowCloseListener extends IInterface {}
