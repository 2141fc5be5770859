package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that StreetViewPanoramaDelegate.setOnStreetViewPanoramaClickListener takes.
 */
public interface OnStreetViewPanoramaClickListener extends IInterface {}
