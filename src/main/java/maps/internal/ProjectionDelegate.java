package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Screen and map conversions over Binder; each call may fail with RemoteException.
 */
public interface ProjectionDelegate extends IInterface {
   w7.d_2 toScreenLocation(LatLng location) throws RemoteException;

   LatLng fromScreenLocation(w7.d_2 point) throws RemoteException;

   K7.J_2 getVisibleRegion() throws RemoteException;
}
