package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setOnPolygonClickListener takes.
 */
public interface OnPolygonClickListener extends IInterface {}
