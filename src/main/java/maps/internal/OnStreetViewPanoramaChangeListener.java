package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that StreetViewPanoramaDelegate.setOnStreetViewPanoramaChangeListener takes.
 */
public interface OnStreetViewPanoramaChangeListener extends IInterface {}
