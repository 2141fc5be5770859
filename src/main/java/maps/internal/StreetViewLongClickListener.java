/*
 * Callback for a long click on a panorama, receiving a StreetViewPanoramaOrientation.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public interface StreetViewLongClickListener extends IInterface {
   void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation info) throws RemoteException;
}
