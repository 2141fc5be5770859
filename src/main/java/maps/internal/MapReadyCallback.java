package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing callback that MapViewDelegate.getMapAsync takes, the map's counterpart of
 * StreetViewReadyCallback.
 */
public interface MapReadyCallback extends IInterface {}
