package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnMyLocationClickListener takes.
 */
public interface OnMyLocationClickListener extends IInterface {}
