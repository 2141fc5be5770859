package maps.internal;

import android.os.IInterface;

/**
 * Binder-facing listener that GoogleMapDelegate.setInfoWindowAdapter and
 * setLocationSourceWithCallback take.
 */
public interface InfoWindowProvider extends IInterface {}
