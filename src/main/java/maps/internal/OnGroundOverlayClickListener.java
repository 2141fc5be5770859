package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnGroundOverlayClickListener takes.
 */
public interface OnGroundOverlayClickListener extends IInterface {}
