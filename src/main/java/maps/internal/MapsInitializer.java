/*
 * Extends LifecycleDelegate with a single initialize call that takes an OnMapReadyCallback.
 */
package maps.internal;

import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.maps.OnMapReadyCallback;

public interface MapsInitializer extends LifecycleDelegate {
   void initialize(OnMapReadyCallback target);
}
