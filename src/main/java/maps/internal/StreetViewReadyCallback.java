/*
 * Receives the panorama delegate; the stub in this package passes null when no binder arrives.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewReadyCallback extends IInterface {
   void onStreetViewPanoramaReady(StreetViewPanoramaDelegate panorama) throws RemoteException;
}
