package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnPoiClickListener takes.
 */
public interface OnPoiClickListener extends IInterface {}
