package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnIndoorStateChangeListener takes.
 */
public interface OnIndoorStateChangeListener extends IInterface {}
