package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that StreetViewPanoramaDelegate.setOnStreetViewPanoramaCameraChangeListener takes.
 */
public interface OnStreetViewPanoramaCameraChangeListener extends IInterface {}
