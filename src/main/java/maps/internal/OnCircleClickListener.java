package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnCircleClickListener takes.
 */
public interface OnCircleClickListener extends IInterface {}
